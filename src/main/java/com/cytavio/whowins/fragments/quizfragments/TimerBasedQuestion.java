/*
 * Shows one timed quiz question inside the QuizAnswer activity, lets the user pick and submit an
 * answer, and for a finished quiz shows the stored result instead. After the user acknowledges a
 * warning dialog, FetchQuizDetails loads the question, builds one tappable row per answer through
 * createAnswers and addAnswerOption, sends an automatic submission while dummyAnswer is still
 * true, and starts a 30-second countdown that QuizTimerRunnable drives through the shared Handler.
 * The Submit button checks login and tournament membership, offering Login or JoinTournament
 * first, then sends the chosen answerNo through SubmitQuizAnswer. onPause stops the countdown and
 * cancels any running task, and onResume restarts the countdown once a submission task exists.
 */
package com.cytavio.whowins.fragments.quizfragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.AllOpenQuizes;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.QuizAnswer;
import com.cytavio.whowins.activities.QuizDetails;
import com.cytavio.whowins.dto.responsedto.QuizAnswerDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Must be hosted by QuizAnswer: several methods cast getActivity() to it to read isQuizFinished,
 * the interstitial ad and the pause flag.
 */
public class TimerBasedQuestion extends Fragment
{
	/**
	 * Music-stream volume read once in onCreate from AudioManager and passed as both left and
	 * right volume to every clock tick.
	 */
	private float volume;
	/**
	 * Sound pool for the clock tick; soundID is the handle returned by load in onCreate and used
	 * by each play call in QuizTimerRunnable.
	 */
	private SoundPool spool;
	private int soundID;
	/**
	 * Answer rows keyed by option number 1 to 4 in the order they were added; a row click walks
	 * this map to paint the tapped row green and every other row white.
	 */
	private LinkedHashMap<Integer, RelativeLayout> lhpAnswerOptions;
	/**
	 * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
	 * keys.
	 */
	private static final String ARG_PARAM1 = "quizId";
	private static final String ARG_PARAM2 = "quizTypeId";
	private static final String ARG_PARAM3 = "quizEndTime";
	private static final String ARG_PARAM4 = "allOpenQuiz";
	private long quizId;
	private int quizTypeId;
	/**
	 * Deadline in epoch milliseconds that quizTimer counts down to; it starts as the argument but
	 * is overwritten with now plus 30000 when an unfinished question is loaded.
	 */
	private long quizEndTime;
	private boolean allOpenQuiz;
	/**
	 * Option number last tapped, 1 to 4; stays 0 until a row is tapped, and is the value
	 * SubmitQuizAnswer sends.
	 */
	private int answerNo;
	/**
	 * Becomes true on the first row tap; the Submit button refuses to send without it and shows a
	 * toast instead.
	 */
	private boolean isAnswered;

	private LinearLayout llAnswerContainer;
	private ImageView ivShare;
	private TextView tvQuestion;
	private TextView tvPoints;
	private TextView tvTimer;
	private Button btnSubmit;
	private QuizAnswerDto quizAnswers;

	private FetchQuizDetails fetchQuizDetailsTask;
	private JoinTournament joinTournamentTask;
	private SubmitQuizAnswer submitQuizAnswerTask;
	/**
	 * True while a submission is the automatic one sent on load; it suppresses the loader and the
	 * navigation in SubmitQuizAnswer, and the Submit button clears it before sending the user's
	 * choice.
	 */
	private boolean dummyAnswer;

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds the
	 * fragment; the single QuizTimerRunnable instance is posted and removed through it.
	 */
	private Handler handler = new Handler();
	private QuizTimerRunnable quizTimeRunnable = new QuizTimerRunnable();

	/**
	 * Request code passed when Login is started from the Submit button.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * Stores the arguments in a Bundle rather than in fields so the framework can hand them back
	 * through getArguments when it recreates the fragment with the no-argument constructor.
	 */
	public static TimerBasedQuestion newInstance(long quizId, int quizTypeId, long quizEndTime, boolean allOpenQuiz)
	{
		TimerBasedQuestion fragment = new TimerBasedQuestion();
		Bundle args = new Bundle();
		args.putLong(ARG_PARAM1, quizId);
		args.putInt(ARG_PARAM2, quizTypeId);
		args.putLong(ARG_PARAM3, quizEndTime);
		args.putBoolean(ARG_PARAM4, allOpenQuiz);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Starting state: nothing selected, answer 0, and dummyAnswer true so the first submission
	 * counts as the automatic one.
	 */
	public TimerBasedQuestion()
	{
		answerNo = 0;
		isAnswered = false;
		quizAnswers = new QuizAnswerDto();
		lhpAnswerOptions = new LinkedHashMap<Integer, RelativeLayout>();
		dummyAnswer = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			quizId = getArguments().getLong(ARG_PARAM1);
			quizTypeId = getArguments().getInt(ARG_PARAM2);
			quizEndTime = getArguments().getLong(ARG_PARAM3);
			allOpenQuiz = getArguments().getBoolean(ARG_PARAM4);
		}
		// Makes the hardware volume keys adjust the music stream the tick plays on while this
		// activity is in front.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Allows up to 10 simultaneous streams; a source quality of 0 is the default.
		spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundID = spool.load(getActivity(), R.raw.clock_tick, 1);
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Both steps are needed: removeCallbacks drops the pending post, and the flag makes any
		// later run return without reposting.
		quizTimeRunnable.stopRunnable();
		handler.removeCallbacks(quizTimeRunnable);
	}

	@Override
	public void onPause()
	{
		// The countdown stops first so no tick or timer update runs while the fragment is not in
		// front.
		quizTimeRunnable.stopRunnable();
		handler.removeCallbacks(quizTimeRunnable);
		// A cancelled AsyncTask does not reach onPostExecute, so the loader each task showed is
		// dismissed here instead, and the activity's onActivityPaused flag is set.
		if (fetchQuizDetailsTask != null && fetchQuizDetailsTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			fetchQuizDetailsTask.cancel(true);
			GlobalApplication.dismissLoader();
			((QuizAnswer) getActivity()).onActivityPaused = true;
		}
		if (joinTournamentTask != null && joinTournamentTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			joinTournamentTask.cancel(true);
			GlobalApplication.dismissLoader();
			((QuizAnswer) getActivity()).onActivityPaused = true;
		}
		if (submitQuizAnswerTask != null && submitQuizAnswerTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			submitQuizAnswerTask.cancel(true);
			GlobalApplication.dismissLoader();
			((QuizAnswer) getActivity()).onActivityPaused = true;
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The countdown that onPause stopped ticks again on return, once it has been started: the
		// automatic answer is sent as the 30 seconds begin.
		if (quizTimeRunnable.stopRunnable && submitQuizAnswerTask != null)
		{
			quizTimeRunnable.stopRunnable = false;
			handler.post(quizTimeRunnable);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_timer_based_question, container, false);

		llAnswerContainer = (LinearLayout) view.findViewById(R.id.llAnswerContainer);
		tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
		tvPoints = (TextView) view.findViewById(R.id.tvPoints);
		tvTimer = (TextView) view.findViewById(R.id.tvTimer);
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

		// For an open quiz, Submit is wired and a warning must be acknowledged before the question
		// loads; for a finished quiz the button and timer are hidden and the stored result loads
		// at once.
		if (((QuizAnswer) getActivity()).isQuizFinished == false)
		{
			btnSubmit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A userId of 0 is treated as not logged in and leads to the login dialog
					// below; a logged-in user who has not joined gets the join dialog; only a
					// joined user can submit.
					if (GlobalApplication.userInfo.userId != 0)
					{
						if (GlobalApplication.userInfo.isUserJoined)
						{
							// Clearing dummyAnswer before execute makes SubmitQuizAnswer show its
							// loader and navigate away on success.
							if (isAnswered)
							{
								dummyAnswer = false;
								submitQuizAnswerTask = new SubmitQuizAnswer();
								submitQuizAnswerTask.execute();
							}
							else
							{
								Toast.makeText(getActivity(), "Please select an answer", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
							dialog.setContentView(R.layout.dialog_yes_or_no_2);
							dialog.setTitle("Join Tournament");
							dialog.setCancelable(false);
							TextView tvConnectivityAlert = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
							tvConnectivityAlert.setText("You need to be a member of this tournament. Do you wish to join ?");
							dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									dialog.dismiss();
									joinTournamentTask = new JoinTournament();
									joinTournamentTask.execute();
								}
							});

							dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
					else
					{
						final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
						dialog.setContentView(R.layout.dialog_yes_or_no_2);
						dialog.setTitle(R.string.login_required);
						dialog.setCancelable(false);
						TextView tvConnectivityAlert = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
						tvConnectivityAlert.setText(getActivity().getString(R.string.login_popup_quiz_part_one) + GlobalApplication.userInfo.tournamentName + getActivity().getString(R.string.login_popup_quiz_part_two));
						dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								dialog.dismiss();
								Intent intent = new Intent(getActivity(), Login.class);
								intent.putExtra("activity_for_result", true);
								intent.putExtra("TournamentId", GlobalApplication.userInfo.tournamentId);
								// Started through the fragment's own startActivityForResult, so
								// the result with REQUEST_CODE is delivered to this fragment.
								startActivityForResult(intent, REQUEST_CODE);
							}
						});

						dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			});

			// The dialog cannot be cancelled, so only its OK button closes it, and that button
			// starts FetchQuizDetails; the question and the 30 seconds do not begin before the
			// user acknowledges.
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
			dialog.setContentView(R.layout.dialog_no_internet_alert);
			dialog.setTitle("Alert");
			dialog.setCancelable(false);
			TextView tvConnectivityAlert = (TextView) dialog.findViewById(R.id.tvConnectivityAlert);
			tvConnectivityAlert.setText("If you go back without answering this question, you will not get the chance to answer this quiz again");
			dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
					fetchQuizDetailsTask = new FetchQuizDetails();
					fetchQuizDetailsTask.execute();
				}
			});
			dialog.show();
		}
		else
		{
			btnSubmit.setVisibility(View.GONE);
			tvTimer.setVisibility(View.GONE);
			fetchQuizDetailsTask = new FetchQuizDetails();
			fetchQuizDetailsTask.execute();
		}

		return view;
	}

	/**
	 * Loads the question and answer statistics for quizId, quizTypeId and the current user into
	 * quizAnswers, then fills the view on the main thread.
	 */
	private class FetchQuizDetails extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				QuizDetailsDto quizInput = new QuizDetailsDto();
				quizInput.QuizId = quizId;
				quizInput.QuizTypeId = quizTypeId;
				quizInput.UserId = GlobalApplication.userInfo.userId;
				// If this call throws, the exception is dropped and quizAnswers keeps the object
				// it held before.
				quizAnswers = new JSONHttpClient().GetQuizDetails(quizInput);
			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The loader is dismissed in onPostExecute, or in onPause if the task is cancelled
			// first.
			GlobalApplication.showLoader(getActivity(), "Loading...");
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			// When GlobalApplication.hasInternet is false after the request, the flag is reset to
			// true and a connectivity dialog is shown instead of the question.
			if (GlobalApplication.hasInternet)
			{
				if (quizAnswers != null)
				{
					tvQuestion.setText("Q : " + quizAnswers.Question);
					tvPoints.setText(quizAnswers.Points + " Points");
					createAnswers();
					// The automatic submission goes out as soon as the question appears, before
					// the user picks anything; assigning the task field here is also what later
					// lets onResume restart the countdown.
					if (((QuizAnswer) getActivity()).isQuizFinished == false)
					{
						submitQuizAnswerTask = new SubmitQuizAnswer();
						submitQuizAnswerTask.execute();
					}
					if (getActivity() != null)
					{
						if (((QuizAnswer) getActivity()).isQuizFinished == false)
						{
							// The user gets 30 seconds to answer from now
							GregorianCalendar currentTime = new GregorianCalendar();
							quizEndTime = currentTime.getTimeInMillis() + 30000;
							// Posting at once runs the first tick and timer update immediately;
							// the runnable then reposts itself every second.
							handler.post(quizTimeRunnable);
						}
					}
				}

				GlobalApplication.dismissLoader();
			}
			else
			{
				GlobalApplication.hasInternet = true;
				GlobalApplication.dismissLoader();
				final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
				dialog.setContentView(R.layout.dialog_no_internet_alert);
				dialog.setTitle("Connectivity Alert");
				dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(getActivity(), dialog);
			}
		}
	}

	/**
	 * Sends answerNo for this quiz and user; for the automatic submission it only reports
	 * connectivity problems, while for a user submission it dismisses the loader and may show an
	 * ad or move to another screen.
	 */
	private class SubmitQuizAnswer extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			QuizDetailsDto quiz = new QuizDetailsDto();
			quiz.QuizId = quizId;
			quiz.QuizTypeId = quizTypeId;
			quiz.UserId = GlobalApplication.userInfo.userId;
			// answerNo is read here on the background thread when the task runs, not when the task
			// was created.
			quiz.AnswerNumber = answerNo;
			new JSONHttpClient().SubmitQuizAnswer(quiz);
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (dummyAnswer == false)
			{
				GlobalApplication.showLoader(getActivity(), "Submitting answer...");
			}
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			if (GlobalApplication.hasInternet)
			{
				if (dummyAnswer == false)
				{
					GlobalApplication.dismissLoader();
					Random randomNum = new Random();
					// nextInt(5) gives 0 to 4, so r runs from 1 to 5; r = 1, 4 or 5 skips the ad
					// and navigates at once.
					int r = 1 + randomNum.nextInt(5);
					// Show the interstitial ad for two of five possible values
					if (r == 2 || r == 3)
					{
						InterstitialAd mInterstitialAd = ((QuizAnswer) getActivity()).mInterstitialAd;
						// When the ad is shown this method starts no activity and does not finish
						// the current one; only an ad that is null or not yet loaded falls through
						// to navigation.
						if (mInterstitialAd != null && mInterstitialAd.isLoaded())
						{
							mInterstitialAd.show();
						}
						else
						{
							// allOpenQuiz picks the screen to open, the open-quiz list or the quiz
							// details, and finishing the current activity removes the answered
							// question from the back stack.
							if (allOpenQuiz)
							{
								Intent intent = new Intent(getActivity(), AllOpenQuizes.class);
								startActivity(intent);
								getActivity().finish();
							}
							else
							{
								Intent intent = new Intent(getActivity(), QuizDetails.class);
								startActivity(intent);
								getActivity().finish();
							}
						}
					}
					else
					{
						if (allOpenQuiz)
						{
							Intent intent = new Intent(getActivity(), AllOpenQuizes.class);
							startActivity(intent);
							getActivity().finish();
						}
						else
						{
							Intent intent = new Intent(getActivity(), QuizDetails.class);
							startActivity(intent);
							getActivity().finish();
						}
					}
				}
			}
			else
			{
				// This path runs for both kinds of submission, so even the automatic one shows the
				// toast and dialog; the loader is dismissed only when it was shown.
				Toast.makeText(getActivity(), "Your answer was not submitted", Toast.LENGTH_LONG).show();
				GlobalApplication.hasInternet = true;
				if (dummyAnswer == false)
				{
					GlobalApplication.dismissLoader();
				}
				final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
				dialog.setContentView(R.layout.dialog_no_internet_alert);
				dialog.setTitle("Connectivity Alert");
				dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(getActivity(), dialog);
			}
		}
	}

	/**
	 * Picks a text size from screen density and adds answer rows in order, stopping at the first
	 * empty answer: at density 2.0 the size is 16, and if Answer3 is empty only options 1 and 2
	 * appear even when Answer4 has text.
	 */
	private void createAnswers()
	{
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		float density = getResources().getDisplayMetrics().density;
		int textSize = 0;
		if (density < 1)
		{
			textSize = 12;
		}
		else if (1 <= density && density < 2)
		{
			textSize = 14;
		}
		else if (2 <= density && density < 3)
		{
			textSize = 16;
		}
		else if (density >= 3)
		{
			textSize = 20;
		}
		if (!quizAnswers.Answer1.equals(""))
		{
			addAnswerOption(1, screenWidth, textSize);
			if (!quizAnswers.Answer2.equals(""))
			{
				addAnswerOption(2, screenWidth, textSize);
				if (!quizAnswers.Answer3.equals(""))
				{
					addAnswerOption(3, screenWidth, textSize);
					if (!quizAnswers.Answer4.equals(""))
					{
						addAnswerOption(4, screenWidth, textSize);
					}
				}
			}
		}
	}

	/**
	 * Builds one white row with the answer text on the left and its percentage on the right, adds
	 * it to llAnswerContainer and lhpAnswerOptions, then either makes it selectable for an open
	 * quiz or marks the user's and the correct answer for a finished one.
	 */
	private void addAnswerOption(int optionNumber, int screenWidth, int textSize)
	{
		TextView tvAnswerOption = new TextView(getActivity());
		tvAnswerOption.setTextColor(Color.BLACK);
		tvAnswerOption.setTextSize(textSize);

		TextView tvAnswerPercentage = new TextView(getActivity());
		tvAnswerPercentage.setTextColor(Color.BLUE);
		tvAnswerPercentage.setTextSize(textSize);
		tvAnswerPercentage.setGravity(Gravity.CENTER);

		if (optionNumber == 1)
		{
			tvAnswerOption.setText(quizAnswers.Answer1);
			tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer1Percent) + "%");
		}
		else if (optionNumber == 2)
		{
			tvAnswerOption.setText(quizAnswers.Answer2);
			tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer2Percent) + "%");
		}
		else if (optionNumber == 3)
		{
			tvAnswerOption.setText(quizAnswers.Answer3);
			tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer3Percent) + "%");
		}
		else if (optionNumber == 4)
		{
			tvAnswerOption.setText(quizAnswers.Answer4);
			tvAnswerPercentage.setText(String.valueOf(quizAnswers.Answer4Percent) + "%");
		}

		final RelativeLayout rlAnswerOption = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams lpAnswerOption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With the sizes createAnswers produces, only 14 takes these 2-pixel margins, while 12, 16
		// and 20 get 10; setMargins takes raw pixels, not density-scaled values.
		if (textSize == 14 || textSize == 10)
		{
			lpAnswerOption.setMargins(2, 2, 2, 2);
		}
		else
		{
			lpAnswerOption.setMargins(10, 10, 10, 10);
		}
		rlAnswerOption.setBackgroundColor(Color.parseColor("#ffffff"));
		rlAnswerOption.setLayoutParams(lpAnswerOption);
		rlAnswerOption.requestLayout();
		llAnswerContainer.addView(rlAnswerOption);

		// The answer text gets three quarters of the screen width, e.g. 810 pixels on a
		// 1080-pixel-wide screen.
		RelativeLayout.LayoutParams lpAnswerOptionText = new RelativeLayout.LayoutParams((int) (screenWidth * 0.75), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpAnswerOptionText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if (textSize == 14 || textSize == 10)
		{
			lpAnswerOptionText.setMargins(2, 2, 2, 2);
		}
		else
		{
			lpAnswerOptionText.setMargins(20, 10, 10, 10);
		}
		tvAnswerOption.setLayoutParams(lpAnswerOptionText);
		rlAnswerOption.addView(tvAnswerOption);
		lhpAnswerOptions.put(optionNumber, rlAnswerOption);
		if (((QuizAnswer) getActivity()).isQuizFinished == false)
		{
			rlAnswerOption.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag is the option number set at the end of this method; comparing it
					// with the map key by == works because both are boxed from small ints, and
					// boxing always reuses cached Integer objects from -128 to 127.
					Integer toBeSelectedId = (Integer) v.getTag();
					for (Map.Entry<Integer, RelativeLayout> entry : lhpAnswerOptions.entrySet())
					{
						if (toBeSelectedId == entry.getKey())
						{
							entry.getValue().setBackgroundColor(Color.GREEN);
							answerNo = toBeSelectedId;
							isAnswered = true;
						}
						else
						{
							entry.getValue().setBackgroundColor(Color.parseColor("#ffffff"));
						}
					}
				}
			});
		}
		else
		{
			// For a finished quiz the user's own choice is marked with a trailing asterisk.
			if (quizAnswers.UserAnswer == optionNumber)
			{
				if (quizAnswers.UserAnswer == optionNumber)
				{
					if (optionNumber == 1)
					{
						tvAnswerOption.setText(quizAnswers.Answer1 + "*");
					}
					else if (optionNumber == 2)
					{
						tvAnswerOption.setText(quizAnswers.Answer2 + "*");
					}
					else if (optionNumber == 3)
					{
						tvAnswerOption.setText(quizAnswers.Answer3 + "*");
					}
					else if (optionNumber == 4)
					{
						tvAnswerOption.setText(quizAnswers.Answer4 + "*");
					}
				}
			}
			// The correct row is shaded green only when a correct answer is set, above 0, and
			// StatusId is 2.
			if (quizAnswers.CorrectAnswer > 0 && quizAnswers.StatusId == 2)
			{
				if (quizAnswers.CorrectAnswer == optionNumber)
				{
					rlAnswerOption.setBackgroundColor(Color.parseColor("#27ae60"));
				}
			}
		}

		RelativeLayout.LayoutParams lpAnswerPercentageText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpAnswerPercentageText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (textSize == 14 || textSize == 10)
		{
			lpAnswerPercentageText.setMargins(2, 2, 2, 2);
		}
		else
		{
			lpAnswerPercentageText.setMargins(20, 10, 10, 10);
		}
		tvAnswerPercentage.setLayoutParams(lpAnswerPercentageText);
		// The tag must hold the option number before any click, since the click listener reads it
		// back from the view.
		rlAnswerOption.setTag(optionNumber);
		rlAnswerOption.addView(tvAnswerPercentage);
	}

	/**
	 * Splits the time left into fields by integer division; e.g. 3,725,000 ms left gives 1 hour, 2
	 * minutes and 5 seconds and shows 01:02:05, and 30000 ms shows 00:00:30.
	 */
	private void quizTimer()
	{
		long diff = quizEndTime - new Date().getTime();
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long diffDays = diff / (24 * 60 * 60 * 1000) % 24;

		// With under one second left, or past the deadline, hours, minutes and seconds all come
		// out 0 or negative, so the countdown stops and the activity finishes; the label is still
		// set below in the same pass.
		if ((diffHours <= 0) && (diffMinutes <= 0) && (diffSeconds <= 0))
		{
			quizTimeRunnable.stopRunnable();
			handler.removeCallbacks(quizTimeRunnable);
			if (getActivity() != null)
			{
				getActivity().finish();
			}
		}

		// One day or more left shows only a day count, singular for exactly one day.
		if (diffDays > 0)
		{
			if (diffDays > 1)
			{
				tvTimer.setText(String.valueOf(diffDays) + " days left");
			}
			else
			{
				tvTimer.setText(String.valueOf(diffDays) + " day left");
			}
		}
		else
		{
			String strDiffSeconds;
			// Each field below 10 gets a leading zero so the label keeps two digits per field.
			if (diffSeconds >= 10)
			{
				strDiffSeconds = String.valueOf(diffSeconds);
			}
			else
			{
				strDiffSeconds = "0" + String.valueOf(diffSeconds);
			}

			String strDiffMinutes;
			if (diffMinutes >= 10)
			{
				strDiffMinutes = String.valueOf(diffMinutes);
			}
			else
			{
				strDiffMinutes = "0" + String.valueOf(diffMinutes);
			}

			String strDiffHours;
			if (diffHours >= 10)
			{
				strDiffHours = String.valueOf(diffHours);
			}
			else
			{
				strDiffHours = "0" + String.valueOf(diffHours);
			}
			tvTimer.setText(strDiffHours + ":" + strDiffMinutes + ":" + strDiffSeconds);
		}
	}

	/**
	 * One instance is shared for the whole fragment so removeCallbacks can find its pending post;
	 * the outer class reads and clears its private flag directly in onResume.
	 */
	private class QuizTimerRunnable implements Runnable
	{
		/**
		 * Set by stopRunnable() on pause, on destroy and when the time runs out; onResume clears
		 * it.
		 */
		private boolean stopRunnable = false;

		@Override
		public void run()
		{
			if (stopRunnable == false)
			{
				// Plays the tick once, with priority 1, no loop and normal rate, before the label
				// is updated.
				spool.play(soundID, volume, volume, 1, 0, 1f);
				quizTimer();
				// The runnable posts itself again every 1000 ms and plays a tick on each pass.
				// Once stopRunnable() has been called, run() does nothing until onResume clears
				// the flag and posts it again.
				handler.postDelayed(quizTimeRunnable, 1000);
			}
		}

		private void stopRunnable()
		{
			stopRunnable = true;
		}
	}

	/**
	 * Asks the server to join the current tournament and, on success, marks the user as joined so
	 * the next Submit tap goes straight to submission; it does not submit an answer by itself.
	 */
	private class JoinTournament extends AsyncTask<String, String, String>
	{
		int points;

		public JoinTournament()
		{
			points = -1;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// JoinTourney's return value is kept as points; onPostExecute treats only values above
			// 1 as success.
			points = new JSONHttpClient().JoinTourney();
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			GlobalApplication.showLoader(getActivity(), "Joining Tournament...");
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			if (GlobalApplication.hasInternet)
			{
				// isUserJoined is set only when points > 1. points starts at -1, so a call that
				// never assigns it shows the problem toast.
				if (points > 1)
				{
					Toast.makeText(getActivity(), "You have joined the " + GlobalApplication.userInfo.tournamentName + " tournament", Toast.LENGTH_LONG).show();
					GlobalApplication.userInfo.isUserJoined = true;
				}
				else
				{
					Toast.makeText(getActivity(), "There was some problem plz try again later", Toast.LENGTH_LONG).show();
				}

				GlobalApplication.dismissLoader();
			}
			else
			{
				GlobalApplication.hasInternet = true;
				GlobalApplication.dismissLoader();
				final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
				dialog.setContentView(R.layout.dialog_no_internet_alert);
				dialog.setTitle("Connectivity Alert");
				dialog.setCancelable(false);
				GlobalApplication.showInternetAlert(getActivity(), dialog);
			}
		}
	}

}
