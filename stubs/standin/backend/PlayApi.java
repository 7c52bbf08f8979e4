/*
 * Part of the stand-in backend (see Backend): matches, predictions and quizzes. The seed (seed/play.json) gives
 * the matches, with start times in hours from the stand-in's start, and the quizzes, open from the stand-in's
 * start (offset in minutes) for their Duration in minutes; the predictions and answers that the app posts change
 * the pools and the users' Accounts in the Store. A match is upcoming until its prediction window opens (24 hours
 * before its start), then open for predictions until it starts, on stake while it is played, and finished after;
 * a finished match pays its winners and frees the stakes, a closed quiz is scored.
 */
package standin.backend;

import com.cytavio.whowins.dto.responsedto.BlockedPointsDto;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.dto.responsedto.MatchHistoryDto;
import com.cytavio.whowins.dto.responsedto.QuizAnswerDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PlayApi {
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE;
    /** Predictions open this long before a match starts. */
    static final long PREDICTION_WINDOW = 24 * HOUR;
    /** A timed quiz gives 30 seconds after the locking "0"; a little more is allowed for the network. */
    static final long TIMED_ANSWER_WINDOW = 45_000L;
    static final String IMAGE_URL = Store.SERVER + "/images/quiz";

    static final int UPCOMING = 0, OPEN = 1, ON_STAKE = 2, FINISHED = 3;
    /** MatchResultId of a match without a result. */
    static final int NO_RESULT = 5;

    private static final Map<Backend, PlayApi> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<>());

    /** The PlayApi of a running stand-in (for the other modules). */
    public static PlayApi of(Backend backend) {
        return BY_BACKEND.get(backend);
    }

    static final class Seed {
        List<Match> matches;
        List<Prediction> predictions;
        List<Quiz> quizzes;
        List<Answer> answers;
    }

    static final class Match {
        long id;
        int tournament;
        int team1, team2;
        double startHours, hours;
        String location;
        int type;
        int result;
        String resultText;
        transient long start, end;
        transient boolean settled;
    }

    static final class Prediction {
        long id;
        long user;
        long match;
        int team;
        long points;
        float rational;
        transient boolean live;
    }

    static final class Quiz {
        long id;
        int tournament;
        long match;
        int type;
        String question;
        List<String> answers;
        int correct;
        int points;
        int maxStake;
        double startMinutes;
        int duration;
        transient long start;
        transient boolean closed;
    }

    static final class Answer {
        long user;
        long quiz;
        int answer;
        long stake;
        transient long time;
        transient boolean live, scored;
    }

    private final Store store;
    private final Map<Long, Match> matches = new LinkedHashMap<>();
    private final List<Prediction> predictions = new ArrayList<>();
    private final Map<Long, Quiz> quizzes = new LinkedHashMap<>();
    private final List<Answer> answers = new ArrayList<>();
    private long nextPredictionId = 1;

    PlayApi(Backend backend) {
        store = backend.store;
        BY_BACKEND.put(backend, this);
        long t0 = System.currentTimeMillis();
        long hour0 = t0 - t0 % HOUR;
        Seed seed = Backend.seed("play.json", Seed.class);
        seed.matches.sort(Comparator.comparingDouble(m -> m.startHours));
        for (Match m : seed.matches) {
            m.start = hour0 + (long) (m.startHours * HOUR);
            m.end = m.start + (long) (m.hours * HOUR);
            matches.put(m.id, m);
        }
        // The seed users' stakes in matches not yet finished are blocked in their accounts, and settle as any other.
        for (Prediction p : seed.predictions) {
            p.id = nextPredictionId++;
            Match m = matches.get(p.match);
            p.live = t0 < m.end && store.account(p.user, m.tournament).joined;
            if (p.live) block(store.account(p.user, m.tournament), p.points);
            predictions.add(p);
        }
        for (Quiz q : seed.quizzes) {
            q.start = t0 + (long) (q.startMinutes * MINUTE);
            quizzes.put(q.id, q);
        }
        for (Answer a : seed.answers) {
            Quiz q = quizzes.get(a.quiz);
            a.time = q.start;
            a.live = t0 < quizEnd(q) && store.account(a.user, q.tournament).joined;
            if (a.live && q.type == 2) block(store.account(a.user, q.tournament), a.stake);
            answers.add(a);
        }
        tick();
        Store.quizCount = (userId, tournamentId) -> newQuizCount(userId, tournamentId);

        backend.route("/api/Match/GetAllOnGoingAndOnStakeMatches", r -> matchList(num(r, "TournamentId"), num(r, "UserId"), OPEN, ON_STAKE));
        backend.route("/api/Match/GetAllUpcomingMatches", r -> matchList(num(r, "TournamentId"), num(r, "UserId"), UPCOMING, UPCOMING));
        backend.route("/api/Match/GetUserMatchHistory", r -> matchList(num(r, "TournamentId"), num(r, "UserId"), FINISHED, FINISHED));
        backend.route("/api/Match/GetMatchResults", r -> matchList(num(r, "TournamentId"), 0, FINISHED, FINISHED));
        backend.route("/api/Match/GetUserPrediction", r -> userPrediction(num(r, "MatchId"), num(r, "UserId")));
        backend.route("/api/Match/AddUserPrediction", r -> predict(num(r, "MatchId"), num(r, "UserId"), (int) num(r, "TeamId"), num(r, "Points"), rational(r), false));
        backend.route("/api/Match/UpdateUserPrediction", r -> predict(num(r, "MatchId"), num(r, "UserId"), (int) num(r, "TeamId"), num(r, "Points"), rational(r), true));
        backend.route("/api/Match/CancelPrediction", r -> cancel(num(r, "PredictionId")));
        backend.route("/api/User/GetBlockedPoints", r -> blocked(num(r, "UserId"), (int) num(r, "TournamentId")));

        backend.route("/api/Quiz/GetNewQuizQuestions", r -> newQuizzes((int) num(r, "tournamentId"), num(r, "userId")));
        backend.route("/api/Quiz/FetchQuestionDetails", r -> questionDetails(r.body(QuizDetailsDto.class)));
        backend.route("/api/Quiz/SubmitQuizAnswer", r -> submit(r.body(QuizDetailsDto.class)));
        backend.route("/api/Quiz/GetAnsweredQuizQuestions", r -> answeredQuizzes((int) num(r, "tournamentId"), num(r, "userId")));
        backend.route("/api/Quiz/GetMatchQuizHistory", r -> quizHistory((int) num(r, "tournamentId"), num(r, "userId")));
        backend.route("/api/Quiz/GetAttemptedUserQuiz", r -> matchQuizzes(num(r, "matchId"), num(r, "userId"), true));
        backend.route("/api/Quiz/GetMissedUserQuiz", r -> matchQuizzes(num(r, "matchId"), num(r, "userId"), false));
    }

    /** A numeric query parameter, its name matched without regard to case (0 when absent). */
    static long num(Backend.Request r, String name) {
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && e.getValue() != null && !e.getValue().trim().isEmpty()) {
                return (long) Double.parseDouble(e.getValue().trim());
            }
        }
        return 0;
    }

    static float rational(Backend.Request r) {
        String v = r.param("RationalPercentage");
        try {
            return v == null ? 0 : Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Instantiates one of the DTOs' inner classes (their constructors are package-private). */
    static <T> T inner(Class<T> type, Object outer) {
        try {
            Constructor<T> c = type.getDeclaredConstructor(outer.getClass());
            c.setAccessible(true);
            return c.newInstance(outer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves points from available to blocked (a negative amount frees them). */
    static void block(Store.Account a, long points) {
        a.availablePoints -= points;
        a.blockedPoints += points;
    }

    // ---- time and settling ----

    static int state(Match m, long now) {
        if (now >= m.end) return FINISHED;
        if (now >= m.start) return ON_STAKE;
        return now >= m.start - PREDICTION_WINDOW ? OPEN : UPCOMING;
    }

    long quizEnd(Quiz q) {
        return q.start + q.duration * MINUTE;
    }

    boolean quizOpen(Quiz q, long now) {
        return now >= q.start && now < quizEnd(q);
    }

    static boolean timed(Quiz q) {
        return q.type == 5 || q.type == 6;
    }

    /** Settles the matches that have ended, scores the quizzes that have closed and the timed attempts that ran out. */
    synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Match m : matches.values()) {
            if (!m.settled && now >= m.end) {
                m.settled = true;
                for (Prediction p : predictions) {
                    if (p.match == m.id && p.live) settle(p, m);
                }
            }
        }
        for (Quiz q : quizzes.values()) {
            if (!q.closed && now >= quizEnd(q)) q.closed = true;
        }
        for (Answer a : answers) {
            Quiz q = quizzes.get(a.quiz);
            if (!a.scored && (q.closed || timed(q) && now > a.time + TIMED_ANSWER_WINDOW)) score(a, q);
        }
    }

    private void settle(Prediction p, Match m) {
        Store.Account a = store.account(p.user, m.tournament);
        a.blockedPoints -= p.points;
        if (m.result == NO_RESULT) {
            a.availablePoints += p.points;
        } else if (p.team == m.result) {
            a.availablePoints += p.points + canWin(p, m);
        }
    }

    private void score(Answer a, Quiz q) {
        a.scored = true;
        if (!a.live) return;
        Store.Account acc = store.account(a.user, q.tournament);
        if (q.type == 2) {
            acc.blockedPoints -= a.stake;
            if (a.answer == q.correct) acc.availablePoints += 2 * a.stake;
        } else if (a.answer == q.correct) {
            acc.quizBucket += q.points;
        }
    }

    // ---- matches and predictions ----

    /** Counts (0..2) and points (3..5) placed on team one, team two and the draw. */
    private long[] pools(long matchId) {
        long[] pool = new long[6];
        for (Prediction p : predictions) {
            if (p.match == matchId && p.team >= 1 && p.team <= 3) {
                pool[p.team - 1]++;
                pool[p.team + 2] += p.points;
            }
        }
        return pool;
    }

    /** What the prediction wins beyond its stake if its side wins: the app's CalculateUserCanWin share of the other pools. */
    private long canWin(Prediction p, Match m) {
        long[] pool = pools(m.id);
        long own = pool[p.team + 2];
        long other = pool[3] + pool[4] + pool[5] - own;
        float rational = p.rational;
        if (!(rational > 0) || Float.isInfinite(rational)) {
            rational = ((float) p.points / Math.max(own, 1) + 1) / 2 * 100;
        }
        return (long) (other * rational / 100);
    }

    private Prediction prediction(long userId, long matchId) {
        if (userId == 0) return null;
        for (Prediction p : predictions) {
            if (p.user == userId && p.match == matchId) return p;
        }
        return null;
    }

    private boolean liveQuiz(long matchId, long now) {
        for (Quiz q : quizzes.values()) {
            if (q.match == matchId && quizOpen(q, now)) return true;
        }
        return false;
    }

    private Store.Team team(int teamId) {
        return store.teams.get(teamId);
    }

    String matchName(Match m) {
        return team(m.team1).teamName + " vs " + team(m.team2).teamName;
    }

    private MatchDetailsDto matchDto(Match m, long userId, long now) {
        MatchDetailsDto d = new MatchDetailsDto(matchName(m));
        int state = state(m, now);
        d.MatchStartDate = new Date(m.start);
        d.Team1Id = m.team1;
        d.Team2Id = m.team2;
        d.Team1ShortName = team(m.team1).shortTeamName;
        d.Team2ShortName = team(m.team2).shortTeamName;
        d.MatchResult = state == FINISHED ? m.resultText : "";
        d.MatchId = m.id;
        d.MatchResultId = state == FINISHED ? m.result : 0;
        d.Location = m.location;
        d.IsPredictionOpen = state == OPEN;
        d.IsLiveQuiz = liveQuiz(m.id, now);
        d.MatchTypeId = m.type;
        if (userId != 0) {
            Store.Account a = store.account(userId, m.tournament);
            d.AvailablePoints = a.availablePoints;
            d.BlockedPoints = a.blockedPoints;
        }
        long[] pool = pools(m.id);
        MatchDetailsDto.MatchPredictionDto mp = inner(MatchDetailsDto.MatchPredictionDto.class, d);
        mp.Team1Count = (int) pool[0];
        mp.Team2Count = (int) pool[1];
        mp.Team3Count = (int) pool[2];
        mp.Team1Points = (int) pool[3];
        mp.Team2Points = (int) pool[4];
        mp.Team3Points = (int) pool[5];
        d.MatchPrediction = mp;
        Prediction p = prediction(userId, m.id);
        if (p != null) {
            float total = d.AvailablePoints + d.BlockedPoints;
            float placed = total > 0 ? p.points * 100f / total : 0;
            if (p.team == 1) mp.UserPlacedBidPercentageForTeam1 = placed;
            else if (p.team == 2) mp.UserPlacedBidPercentageForTeam2 = placed;
            else mp.UserPlacedBidPercentageForTeam3 = placed;
            MatchDetailsDto.UserPredictionDto up = inner(MatchDetailsDto.UserPredictionDto.class, d);
            up.UserPredictionId = p.id;
            up.UserPredictedPoint = p.points;
            up.UserPredictedTeam = p.team;
            if (state != FINISHED) {
                up.UserCanWin = canWin(p, m);
            } else if (m.result == NO_RESULT) {
                up.UserCanWin = 0;
            } else if (p.team == m.result) {
                up.UserCanWin = canWin(p, m);
                up.WinPoint = p.points + up.UserCanWin;
            } else {
                up.UserCanWin = -p.points;
            }
            d.UserPrediction = up;
        }
        return d;
    }

    synchronized MatchDetailsDto[] matchList(long tournamentId, long userId, int fromState, int toState) {
        tick();
        long now = System.currentTimeMillis();
        List<MatchDetailsDto> list = new ArrayList<>();
        for (Match m : matches.values()) {
            int s = state(m, now);
            if (m.tournament == tournamentId && s >= fromState && s <= toState) list.add(matchDto(m, userId, now));
        }
        if (fromState == FINISHED) Collections.reverse(list);
        return list.toArray(new MatchDetailsDto[0]);
    }

    synchronized MatchDetailsDto userPrediction(long matchId, long userId) {
        tick();
        Match m = matches.get(matchId);
        return m == null ? null : matchDto(m, userId, System.currentTimeMillis());
    }

    /** Adds (or, with update, changes) the user's prediction while the match is open; the stake moves from available to blocked. */
    synchronized Object predict(long matchId, long userId, int team, long points, float rational, boolean update) {
        tick();
        Match m = matches.get(matchId);
        if (m == null || userId == 0 || state(m, System.currentTimeMillis()) != OPEN) return null;
        if (team < 1 || team > 3 || team == 3 && m.type != 1 || points <= 0) return null;
        Store.Account a = store.account(userId, m.tournament);
        Prediction p = prediction(userId, matchId);
        if (p == null == update) return null;
        long old = p == null ? 0 : p.points;
        if (points > a.availablePoints + old) return null;
        if (p == null) {
            p = new Prediction();
            p.id = nextPredictionId++;
            p.user = userId;
            p.match = matchId;
            p.live = true;
            predictions.add(p);
        }
        block(a, points - old);
        p.team = team;
        p.points = points;
        p.rational = rational;
        return null;
    }

    synchronized Object cancel(long predictionId) {
        tick();
        for (Prediction p : predictions) {
            Match m = matches.get(p.match);
            if (p.id == predictionId && p.live && state(m, System.currentTimeMillis()) == OPEN) {
                block(store.account(p.user, m.tournament), -p.points);
                predictions.remove(p);
                break;
            }
        }
        return null;
    }

    /** The user's open stakes in the tournament: predictions of unfinished matches and unscored double-or-nothing stakes, by match. */
    synchronized BlockedPointsDto[] blocked(long userId, int tournamentId) {
        tick();
        long now = System.currentTimeMillis();
        Map<Long, BlockedPointsDto> byMatch = new LinkedHashMap<>();
        Map<Long, List<QuizDetailsDto>> stakes = new LinkedHashMap<>();
        for (Match m : matches.values()) {
            if (m.tournament != tournamentId) continue;
            Prediction p = prediction(userId, m.id);
            if (p != null && state(m, now) != FINISHED) {
                BlockedPointsDto b = new BlockedPointsDto();
                b.BlockedInMatches = matchDto(m, userId, now);
                byMatch.put(m.id, b);
            }
        }
        for (Answer a : answers) {
            Quiz q = quizzes.get(a.quiz);
            if (a.user == userId && userId != 0 && q.type == 2 && !a.scored && q.tournament == tournamentId) {
                if (!byMatch.containsKey(q.match)) byMatch.put(q.match, new BlockedPointsDto());
                stakes.computeIfAbsent(q.match, k -> new ArrayList<>()).add(quizDto(q, a, userId, now));
            }
        }
        for (Map.Entry<Long, BlockedPointsDto> e : byMatch.entrySet()) {
            List<QuizDetailsDto> list = stakes.getOrDefault(e.getKey(), Collections.emptyList());
            e.getValue().BlockedInQuizes = list.toArray(new QuizDetailsDto[0]);
        }
        return byMatch.values().toArray(new BlockedPointsDto[0]);
    }

    // ---- quizzes ----

    private Answer answer(long userId, long quizId) {
        if (userId == 0) return null;
        for (Answer a : answers) {
            if (a.user == userId && a.quiz == quizId) return a;
        }
        return null;
    }

    private static String option(Quiz q, int number) {
        return number >= 1 && number <= q.answers.size() ? q.answers.get(number - 1) : "";
    }

    /** 2 once the quiz is scored for the user (closed, or the user's timed attempt is over), else 1. */
    private static int status(Quiz q, Answer a) {
        return q.closed || a != null && a.scored ? 2 : 1;
    }

    private String quizMatchName(Quiz q) {
        Match m = matches.get(q.match);
        return m == null ? "" : matchName(m);
    }

    private QuizDetailsDto quizDto(Quiz q, Answer a, long userId, long now) {
        QuizDetailsDto d = new QuizDetailsDto();
        Store.Tournament t = store.tournaments.get(q.tournament);
        d.QuizId = q.id;
        d.UserId = userId;
        d.Question = q.question;
        d.AnswerNumber = a == null ? 0 : a.answer;
        d.StartDateTime = new Date(q.start);
        d.StatusId = status(q, a);
        d.TournamentId = q.tournament;
        d.Duration = q.duration;
        d.TournamentName = t.tournamentName;
        d.QuizTypeId = q.type;
        d.TournamentShortName = t.shortName;
        d.MatchName = quizMatchName(q);
        d.PredictedPoint = a != null ? (int) a.stake : q.type == 2 ? q.maxStake : 0;
        d.CorrectAnswer = d.StatusId == 2 ? option(q, q.correct) : "";
        d.UserAnswer = a == null ? "" : option(q, a.answer);
        d.Points = q.points;
        d.quizTimeLeft = Math.max(0, quizEnd(q) - now);
        return d;
    }

    /** Open quizzes of the tournament (0: of every tournament) that the user has not answered or attempted. */
    synchronized QuizDetailsDto[] newQuizzes(int tournamentId, long userId) {
        tick();
        long now = System.currentTimeMillis();
        List<QuizDetailsDto> list = new ArrayList<>();
        for (Quiz q : quizzes.values()) {
            if ((tournamentId == 0 || q.tournament == tournamentId) && quizOpen(q, now) && answer(userId, q.id) == null) {
                list.add(quizDto(q, null, userId, now));
            }
        }
        return list.toArray(new QuizDetailsDto[0]);
    }

    /** The user's answers to quizzes of the tournament that are still open. */
    synchronized QuizDetailsDto[] answeredQuizzes(int tournamentId, long userId) {
        tick();
        long now = System.currentTimeMillis();
        List<QuizDetailsDto> list = new ArrayList<>();
        for (Quiz q : quizzes.values()) {
            Answer a = answer(userId, q.id);
            if (q.tournament == tournamentId && a != null && !q.closed) list.add(quizDto(q, a, userId, now));
        }
        return list.toArray(new QuizDetailsDto[0]);
    }

    private int[] counts(Quiz q) {
        int[] counts = new int[5];
        for (Answer a : answers) {
            if (a.quiz == q.id && a.answer >= 1 && a.answer <= 4) counts[a.answer]++;
        }
        return counts;
    }

    private long staked(Quiz q, int number) {
        long sum = 0;
        for (Answer a : answers) {
            if (a.quiz == q.id && a.answer == number) sum += a.stake;
        }
        return sum;
    }

    private static int percent(int[] counts, int number) {
        int total = counts[1] + counts[2] + counts[3] + counts[4];
        return total == 0 ? 0 : Math.round(counts[number] * 100f / total);
    }

    synchronized QuizAnswerDto questionDetails(QuizDetailsDto in) {
        tick();
        Quiz q = in == null ? null : quizzes.get(in.QuizId);
        if (q == null) return null;
        Answer a = answer(in.UserId, q.id);
        int[] counts = counts(q);
        QuizAnswerDto d = new QuizAnswerDto();
        d.Question = q.question;
        d.StatusId = status(q, a);
        d.CorrectAnswer = d.StatusId == 2 ? q.correct : 0;
        d.UserAnswer = a == null ? 0 : a.answer;
        d.Answer1 = option(q, 1);
        d.Answer1Percent = percent(counts, 1);
        d.Answer1PredictedPoint = staked(q, 1);
        d.Answer2 = option(q, 2);
        d.Answer2Percent = percent(counts, 2);
        d.Answer2PredictedPoint = staked(q, 2);
        d.Answer3 = option(q, 3);
        d.Answer3Percent = percent(counts, 3);
        d.Answer3PredictedPoint = staked(q, 3);
        d.Answer4 = option(q, 4);
        d.Answer4Percent = percent(counts, 4);
        d.Answer4PredictedPoint = staked(q, 4);
        d.PredictedPoint = a == null ? 0 : (int) a.stake;
        d.ImageURL = q.type == 6 || q.type == 7 ? IMAGE_URL + q.id + ".png" : null;
        d.Points = String.valueOf(q.points);
        d.AvailablePoints = in.UserId == 0 ? 0 : (int) store.account(in.UserId, q.tournament).availablePoints;
        d.MaxPredictionPoints = q.maxStake;
        return d;
    }

    /**
     * Stores an answer to an open quiz. A timed quiz's first submit (the app sends 0 as soon as it shows the
     * question) locks the attempt in; the answer that follows within the timer counts and is scored at once.
     * A double-or-nothing stake must be above 0, within MaxPredictionPoints and the available points; it is
     * blocked until the quiz is scored.
     */
    synchronized Object submit(QuizDetailsDto in) {
        tick();
        long now = System.currentTimeMillis();
        Quiz q = in == null ? null : quizzes.get(in.QuizId);
        if (q == null || in.UserId == 0 || !quizOpen(q, now)) return null;
        boolean valid = in.AnswerNumber >= 1 && in.AnswerNumber <= q.answers.size();
        Answer a = answer(in.UserId, q.id);
        if (timed(q)) {
            if (a == null && (valid || in.AnswerNumber == 0)) {
                a = newAnswer(in.UserId, q, in.AnswerNumber, 0, now);
                if (valid) score(a, q);
            } else if (a != null && !a.scored && a.answer == 0 && valid && now <= a.time + TIMED_ANSWER_WINDOW) {
                a.answer = in.AnswerNumber;
                score(a, q);
            }
            return null;
        }
        if (a != null || !valid) return null;
        long stake = 0;
        if (q.type == 2) {
            stake = in.PredictedPoint;
            Store.Account acc = store.account(in.UserId, q.tournament);
            if (stake <= 0 || stake > q.maxStake || stake > acc.availablePoints) return null;
            block(acc, stake);
        }
        newAnswer(in.UserId, q, in.AnswerNumber, stake, now);
        return null;
    }

    private Answer newAnswer(long userId, Quiz q, int number, long stake, long now) {
        Answer a = new Answer();
        a.user = userId;
        a.quiz = q.id;
        a.answer = number;
        a.stake = stake;
        a.time = now;
        a.live = true;
        answers.add(a);
        return a;
    }

    /** Per match of the tournament: the user's scored answers (right, wrong, points won) and the closed quizzes missed. */
    synchronized MatchHistoryDto[] quizHistory(int tournamentId, long userId) {
        tick();
        List<MatchHistoryDto> list = new ArrayList<>();
        List<Match> ordered = new ArrayList<>(matches.values());
        Collections.reverse(ordered);
        for (Match m : ordered) {
            if (m.tournament != tournamentId) continue;
            int[] c = quizCounts(m.id, userId);
            if (c[0] + c[1] + c[2] == 0) continue;
            MatchHistoryDto d = new MatchHistoryDto();
            d.MatchId = (int) m.id;
            d.MatchName = matchName(m);
            d.CorrectQuiz = c[0];
            d.InCorrectQuiz = c[1];
            d.MissedQuiz = c[2];
            d.QuizEarnPoints = c[3];
            d.MatchDate = new Date(m.start);
            list.add(d);
        }
        return list.toArray(new MatchHistoryDto[0]);
    }

    /** Right, wrong, missed and points won of the user in the quizzes of a match. */
    private int[] quizCounts(long matchId, long userId) {
        int[] c = new int[4];
        for (Quiz q : quizzes.values()) {
            if (q.match != matchId) continue;
            Answer a = answer(userId, q.id);
            if (a != null && a.scored) {
                if (a.answer == q.correct) {
                    c[0]++;
                    c[3] += q.type == 2 ? 2 * a.stake : q.points;
                } else {
                    c[1]++;
                }
            } else if (a == null && q.closed) {
                c[2]++;
            }
        }
        return c;
    }

    /** The quizzes of a match that the user attempted (scored) or, with attempted false, missed (closed unanswered). */
    synchronized QuizDetailsDto[] matchQuizzes(long matchId, long userId, boolean attempted) {
        tick();
        long now = System.currentTimeMillis();
        List<QuizDetailsDto> list = new ArrayList<>();
        for (Quiz q : quizzes.values()) {
            if (q.match != matchId) continue;
            Answer a = answer(userId, q.id);
            if (attempted ? a != null && a.scored : a == null && q.closed) list.add(quizDto(q, a, userId, now));
        }
        return list.toArray(new QuizDetailsDto[0]);
    }

    // ---- for the other modules ----

    /** Open quizzes of the tournament that the user has not answered yet (the dashboard's QuizCount). */
    public synchronized int newQuizCount(long userId, int tournamentId) {
        return newQuizzes(tournamentId, userId).length;
    }

    /** A user's record in a tournament. */
    public static final class Stats {
        public int matchesPredicted, matchesWon, matchesLost;
        public int quizzesAnswered, quizzesCorrect, quizzesMissed;
        /** Net points from finished matches (wins less lost stakes) and points won in quizzes. */
        public long matchPoints, quizPoints;
    }

    public synchronized Stats stats(long userId, int tournamentId) {
        tick();
        Stats s = new Stats();
        for (JourneyMatch j : journey(userId, tournamentId, true)) {
            if (j.userTeam != 0) {
                s.matchesPredicted++;
                if (j.earnPoints > 0) s.matchesWon++;
                if (j.earnPoints < 0) s.matchesLost++;
                s.matchPoints += j.earnPoints;
            }
            s.quizzesAnswered += j.correctQuiz + j.incorrectQuiz;
            s.quizzesCorrect += j.correctQuiz;
            s.quizzesMissed += j.missedQuiz;
            s.quizPoints += j.quizPoints;
        }
        return s;
    }

    /** Per cent of the user's decided predictions and scored quiz answers that were right; null when there are none. */
    public synchronized Double accuracy(long userId, int tournamentId) {
        Stats s = stats(userId, tournamentId);
        int decided = s.matchesWon + s.matchesLost + s.quizzesAnswered;
        return decided == 0 ? null : (s.matchesWon + s.quizzesCorrect) * 100.0 / decided;
    }

    /** One finished match in a user's tournament journey (the fields of UserTournamentJourneyDto.UserMatchDetail). */
    public static final class JourneyMatch {
        public long matchId;
        public Date matchDate;
        public int team1Id, team2Id;
        public String team1Name, team2Name, team1ShortName, team2ShortName;
        /** 1, 2, 3 (draw) or 0 when the user did not predict. */
        public int userTeam;
        /** 1 team one won, 2 team two won, 3 draw, 5 no result. */
        public int matchResultId;
        public long stakePoints;
        /** What the prediction won beyond its stake (> 0), the stake lost (< 0), or 0 (no result, no prediction). */
        public long earnPoints;
        public int correctQuiz, incorrectQuiz, missedQuiz;
        public long quizPoints;
    }

    /** The finished matches of the tournament in which the user predicted or answered a quiz, oldest first. */
    public synchronized List<JourneyMatch> journey(long userId, int tournamentId) {
        return journey(userId, tournamentId, false);
    }

    private List<JourneyMatch> journey(long userId, int tournamentId, boolean withMissedOnly) {
        tick();
        long now = System.currentTimeMillis();
        List<JourneyMatch> list = new ArrayList<>();
        for (Match m : matches.values()) {
            if (m.tournament != tournamentId || state(m, now) != FINISHED) continue;
            Prediction p = prediction(userId, m.id);
            int[] c = quizCounts(m.id, userId);
            if (p == null && c[0] + c[1] == 0 && !(withMissedOnly && c[2] > 0)) continue;
            JourneyMatch j = new JourneyMatch();
            j.matchId = m.id;
            j.matchDate = new Date(m.start);
            j.team1Id = m.team1;
            j.team2Id = m.team2;
            j.team1Name = team(m.team1).teamName;
            j.team2Name = team(m.team2).teamName;
            j.team1ShortName = team(m.team1).shortTeamName;
            j.team2ShortName = team(m.team2).shortTeamName;
            j.matchResultId = m.result;
            if (p != null) {
                j.userTeam = p.team;
                j.stakePoints = p.points;
                j.earnPoints = matchDto(m, userId, now).UserPrediction.UserCanWin;
            }
            j.correctQuiz = c[0];
            j.incorrectQuiz = c[1];
            j.missedQuiz = c[2];
            j.quizPoints = c[3];
            list.add(j);
        }
        return list;
    }
}
