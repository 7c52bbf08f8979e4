/*
 * Part of the stand-in backend (see Backend): live scores. LiveScore/GetLiveScoreDetails gives the names of the
 * cricket score feed's tags and attributes, its address, its series and team ids; the feed itself is served at
 * /livescore/cricket.xml. Its matches are played ball by ball, one ball a read, from seed/social.json; each match
 * starts over as the next match number a while after it ends. LiveScore/GetFootBallScore moves on one goal a read.
 */
package standin.backend;

import com.cytavio.whowins.dto.responsedto.FootballLiveScoreDto;
import com.cytavio.whowins.dto.responsedto.ServerLiveScoreDetails;
import com.cytavio.whowins.dto.responsedto.ServerTeam;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

final class SocialApiScores {
    static final class Cricket {
        List<String> series;
        List<CricketMatch> matches;
    }

    static final class CricketMatch {
        String series, format, venue;
        int number, team1, team2, seed, start;
        boolean finished;
        List<String> names, shorts;
    }

    static final class Football {
        int id, tournamentId, team1, team2, start;
        String name, venue;
        List<Integer> goals;
    }

    /** Runs of a ball by index; -1 is a wicket. */
    private static final int[] BALLS = {0, 1, 0, 1, 2, 1, 4, 0, 1, 1, 6, 0, 1, 2, 1, 0, 4, 1, -1, 1};
    /** Reads that a finished match stays "complete" before the next one starts. */
    private static final int PAUSE = 20;

    private final SocialApi.Seed seed;
    private final Store store;
    private final AtomicInteger feedReads = new AtomicInteger();
    private final AtomicInteger footballReads = new AtomicInteger();
    private final long started = System.currentTimeMillis();

    SocialApiScores(Backend backend, SocialApi.Seed seed) {
        this.seed = seed;
        this.store = backend.store;
        backend.route("/api/LiveScore/GetLiveScoreDetails", r -> details());
        backend.route("/api/LiveScore/GetFootBallScore", r -> football(r.paramInt("tournamentId")));
        backend.raw("/livescore/cricket.xml", exchange -> {
            byte[] out = feed(feedReads.getAndIncrement()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            Backend.send(exchange, 200, out);
        });
    }

    private ServerLiveScoreDetails details() {
        ServerLiveScoreDetails d = new ServerLiveScoreDetails();
        d.CBURL = "http://api.service.example:8089/livescore/cricket.xml";
        d.MatchTAG = "match";
        d.StateTAG = "state";
        d.TeamTAG = "side";
        d.DateAndTimeTAG = "schedule";
        d.MatchScoreTAG = "score";
        d.BattingTeamTAG = "batting";
        d.BowlingTeamTAG = "bowling";
        d.InningsTAG = "innings";
        d.SeriesAttr = "series";
        d.MatchNumberAttr = "number";
        d.MatchTypeAttr = "format";
        d.GroundAttr = "venue";
        d.MatchStateAttr = "status";
        d.MatchResultAttr = "note";
        d.TeamIdAttr = "id";
        d.TeamNameAttr = "name";
        d.ShortTeamNameAttr = "short";
        d.MatchDateAttr = "date";
        d.MatchTimeAttr = "time";
        d.InningNumberAttr = "number";
        d.RunAttr = "runs";
        d.WicketAttr = "wickets";
        d.OversAttr = "overs";
        d.PREVIEW = "preview";
        d.COMPLETE = "complete";
        d.RESULT = "result";
        d.Series.addAll(seed.cricket.series);
        for (SocialApi.Team t : seed.teams) {
            ServerTeam s = new ServerTeam();
            s.TeamId = t.id;
            s.TeamName = store.teams.get(t.id).teamName;
            s.TeamSortName = store.teams.get(t.id).shortTeamName;
            s.CricBuzzTeamId = t.feedId;
            d.Teams.add(s);
        }
        return d;
    }

    // ---- cricket feed ----

    /** A match's state after some balls: runs, wickets and balls of both innings, the innings batting, and whether it ended. */
    private static final class Play {
        final int[] runs = new int[2], wickets = new int[2], balls = new int[2];
        int innings;
        boolean over;
    }

    private static Play play(CricketMatch m, int cycle, int steps) {
        boolean odi = "ODI".equals(m.format);
        int max = odi ? 300 : 120;
        Play p = new Play();
        for (int k = 0; k < steps && !p.over; k++) {
            int h = (m.seed * 73856093) ^ (cycle * 19349663) ^ (k * 83492791);
            h ^= h >>> 13;
            h *= 0x5bd1e995;
            h ^= h >>> 15;
            int run = BALLS[Math.floorMod(h, BALLS.length)];
            int i = p.innings;
            if (run < 0) p.wickets[i]++;
            else p.runs[i] += odi && run == 6 ? 0 : run;
            p.balls[i]++;
            if (p.wickets[i] == 10 || p.balls[i] == max || (i == 1 && p.runs[1] > p.runs[0])) {
                if (i == 0) p.innings = 1;
                else p.over = true;
            }
        }
        return p;
    }

    private String feed(int reads) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy", Locale.US), time = new SimpleDateFormat("HH:mm", Locale.US);
        for (CricketMatch m : seed.cricket.matches) {
            int cycle = 0, pos = m.finished ? Integer.MAX_VALUE : m.start + reads;
            Play p = play(m, cycle, pos);
            while (!m.finished && p.over && pos >= total(p) + PAUSE) {
                pos -= total(p) + PAUSE;
                p = play(m, ++cycle, pos);
            }
            boolean team1First = m.seed % 2 == 1;
            int first = team1First ? m.team1 : m.team2, second = team1First ? m.team2 : m.team1;
            String status = m.finished ? "Result" : p.over ? "complete" : "inprogress";
            String note = p.over ? result(m, p, first, second) : toss(m, first, second);
            Date start = new Date(started - 60L * 60 * 1000);
            xml.append(" <match series=\"").append(esc(m.series)).append("\" number=\"Match ").append(m.number + cycle)
                    .append("\" format=\"").append(m.format).append("\" venue=\"").append(esc(m.venue)).append("\">\n");
            xml.append("  <state status=\"").append(status).append("\" note=\"").append(esc(note)).append("\"/>\n");
            side(xml, m, m.team1);
            side(xml, m, m.team2);
            xml.append("  <schedule date=\"").append(date.format(start)).append("\" time=\"").append(time.format(start)).append("\"/>\n");
            xml.append("  <score>\n");
            int bat = p.innings == 0 ? first : second, bowl = p.innings == 0 ? second : first;
            xml.append("   <batting id=\"").append(bat).append("\">");
            innings(xml, p, p.innings);
            xml.append("</batting>\n   <bowling id=\"").append(bowl).append("\">");
            if (p.innings == 1) innings(xml, p, 0);
            xml.append("</bowling>\n  </score>\n </match>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    private static int total(Play p) {
        return p.balls[0] + p.balls[1];
    }

    private static void innings(StringBuilder xml, Play p, int i) {
        xml.append("<innings number=\"").append(i + 1).append("\" runs=\"").append(p.runs[i]).append("\" wickets=\"").append(p.wickets[i])
                .append("\" overs=\"").append(p.balls[i] / 6).append('.').append(p.balls[i] % 6).append("\"/>");
    }

    private void side(StringBuilder xml, CricketMatch m, int feedId) {
        xml.append("  <side id=\"").append(feedId).append("\" name=\"").append(esc(teamName(m, feedId, false)))
                .append("\" short=\"").append(esc(teamName(m, feedId, true))).append("\"/>\n");
    }

    private String teamName(CricketMatch m, int feedId, boolean abbreviation) {
        for (SocialApi.Team t : seed.teams) {
            if (t.feedId == feedId) return abbreviation ? store.teams.get(t.id).shortTeamName : store.teams.get(t.id).teamName;
        }
        int i = feedId == m.team1 ? 0 : 1;
        return m.names == null ? "Team " + feedId : (abbreviation ? m.shorts : m.names).get(i);
    }

    private String toss(CricketMatch m, int first, int second) {
        boolean batted = m.seed % 4 < 2;
        return teamName(m, batted ? first : second, false) + " won the toss and chose to " + (batted ? "bat" : "field");
    }

    private String result(CricketMatch m, Play p, int first, int second) {
        if (p.runs[1] > p.runs[0]) return teamName(m, second, false) + " won by " + (10 - p.wickets[1]) + " wickets";
        if (p.runs[1] < p.runs[0]) return teamName(m, first, false) + " won by " + (p.runs[0] - p.runs[1]) + " runs";
        return "Match tied";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ---- football ----

    /** The tournament's matches, each one goal further on every read; a match ends a read after its last goal and starts over later. */
    private FootballLiveScoreDto[] football(int tournamentId) {
        int reads = footballReads.getAndIncrement();
        List<FootballLiveScoreDto> list = new ArrayList<>();
        for (Football f : seed.football) {
            if (f.tournamentId != tournamentId) continue;
            int length = f.goals.size() + 4, step = f.start + reads, pos = step % length;
            FootballLiveScoreDto d = new FootballLiveScoreDto();
            d.Id = f.id;
            d.MatchName = f.name;
            d.MatchLocation = f.venue;
            d.StartDateTime = new Date(started - 45L * 60 * 1000 + (step / length) * 2L * 60 * 60 * 1000);
            d.StatusId = pos > f.goals.size() ? 2 : 1;
            for (int g = 0; g < Math.min(pos, f.goals.size()); g++) {
                if (f.goals.get(g) == 1) d.Team1Score++;
                else d.Team2Score++;
            }
            d.Team1Id = f.team1;
            d.Team2Id = f.team2;
            d.Team1Flag = "team" + f.team1;
            d.Team2Flag = "team" + f.team2;
            d.Team1ShortName = store.teams.get(f.team1).shortTeamName;
            d.Team2ShortName = store.teams.get(f.team2).shortTeamName;
            list.add(d);
        }
        return list.toArray(new FootballLiveScoreDto[0]);
    }
}
