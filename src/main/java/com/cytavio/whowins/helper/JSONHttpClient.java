/*
 * Gives the app one place to call its REST backend. Each public wrapper first checks connectivity
 * with hasInternetAccess, then builds either a JSON body or a list of query parameters and hands
 * it to PostObject, PostParams or Get. Those three send the request through Apache's
 * DefaultHttpClient, asking for JSON and gzip, and turn the response text into the requested type
 * with Gson, using a DateDeserializer for Date fields. Most wrappers read the current user and
 * tournament ids from GlobalApplication.userInfo, so that object must be filled in before they
 * run. When the check fails a wrapper sets GlobalApplication.hasInternet to false and returns
 * null, 0 or nothing; a failed request gives the caller the same null or 0. Every call does
 * blocking network work, so it has to run off Android's main thread.
 */
package com.cytavio.whowins.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytavio.whowins.dto.requestdto.UserTournamentInfoDto;
import com.cytavio.whowins.dto.responsedto.BlockedPointsDto;
import com.cytavio.whowins.dto.responsedto.ChallengeDetailsDto;
import com.cytavio.whowins.dto.responsedto.ChatDetailsDto;
import com.cytavio.whowins.dto.responsedto.FinishedQuizDto;
import com.cytavio.whowins.dto.responsedto.FootballLiveScoreDto;
import com.cytavio.whowins.dto.responsedto.HOFDto;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.dto.responsedto.LeadingBoardDto;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.dto.responsedto.MatchHistoryDto;
import com.cytavio.whowins.dto.responsedto.NotificationSettingDto;
import com.cytavio.whowins.dto.responsedto.PointsTableDto;
import com.cytavio.whowins.dto.responsedto.QuizAnswerDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.dto.responsedto.RedeemPointsDto;
import com.cytavio.whowins.dto.responsedto.ServerLiveScoreDetails;
import com.cytavio.whowins.dto.responsedto.TeamDetailsDto;
import com.cytavio.whowins.dto.responsedto.TeamSquadDto;
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;
import com.cytavio.whowins.dto.responsedto.UserDetailsDto;
import com.cytavio.whowins.dto.responsedto.UserPrizeDetailsDto;
import com.cytavio.whowins.dto.responsedto.UserProfileDto;
import com.cytavio.whowins.dto.responsedto.UserProfileInfoDto;
import com.cytavio.whowins.dto.responsedto.UserTournamentDto;
import com.cytavio.whowins.dto.responsedto.UserTournamentJourneyDto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no fields, so instances share nothing except GlobalApplication's static state, and a new
 * DefaultHttpClient is made for each request, so nothing carries over between calls.
 */
public class JSONHttpClient {

	/**
	 * Sends obj as a JSON body by POST and parses the reply as resultType. Returns null if the
	 * reply has no entity or if anything throws along the way, since every exception is caught and
	 * only logged. The HTTP status code is not inspected, so whatever body the server returns is
	 * handed to Gson. A null obj goes out as the JSON text null, which is what PostParams relies
	 * on.
	 */
	public <T> T PostObject(String url, Object obj, Class<T> resultType) {

		T result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		// The url goes through GlobalApplication.route before the request is built, so the address
		// actually called is whatever that method returns.
		HttpPost post = new HttpPost(GlobalApplication.route(url));

		try {
			// convert json object
			Gson gson = new GsonBuilder().create();
			
			// Gson is used with default settings here, so null fields of obj are left out of the
			// JSON body.
			post.setEntity(new StringEntity(gson.toJson(obj)));
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			// Asking for gzip means the body may come back compressed; the Content-Encoding check
			// below decides whether to unwrap it.
			post.setHeader("Accept-Encoding", "gzip");

			HttpResponse response = client.execute(post);

			// Check if server response is valid
			HttpEntity resEntity = response.getEntity();
			// A reply with no entity leaves result null without raising an exception.
			if (resEntity != null) {
				InputStream inputStream = resEntity.getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
	            // The header value is matched case-insensitively, so both gzip and GZIP switch to
	            // GZIPInputStream; any other encoding, or no header, is read as is.
	            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	            	inputStream = new GZIPInputStream(inputStream);
	            }
				// The whole body is read into one String before parsing begins.
				String resultString = convertStreamToString(inputStream);
				inputStream.close();

				GsonBuilder gsonBuilder = new GsonBuilder();
				// Only java.util.Date fields go through DateDeserializer; every other type uses
				// the ordinary adapters of the Gson instance built here.
				gsonBuilder.registerTypeAdapter(Date.class,
						new DateDeserializer());
				// If resultString is not valid JSON for resultType, Gson throws and the last catch
				// below logs it under the MyError tag, leaving result null.
				result = gsonBuilder.create().fromJson(resultString, resultType);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception ex) {
			// This broad catch also takes runtime failures such as Gson parse errors, so no
			// exception escapes the method.
			Log.e("MyError", "exception", ex);
		}

		return result;

	}

	/**
	 * Turns params into a query string appended to url and POSTs with a null body, which
	 * PostObject sends as the JSON text null. For example, TournamentId=5 and UserId=42 give
	 * url?TournamentId=5&UserId=42. Returns whatever PostObject returns, null included.
	 */
	public <T> T PostParams(String url, List<NameValuePair> params, Class<T> resultType) {
		// URLEncodedUtils form-encodes each name and value in UTF-8 and joins the pairs with &, so
		// a space in a value becomes +. An empty list still leaves a trailing ?.
		url += "?" + URLEncodedUtils.format(params, "utf-8");
		return PostObject(url, null, resultType);
	}
	
	/**
	 * Reads the stream line by line and rejoins the lines with \n. A body without a final newline
	 * gains one, and \r\n endings become \n; neither affects JSON parsing. Bytes are decoded with
	 * the platform default charset, since no charset is given. On a read error the error is only
	 * printed and the text read so far is returned; closing the stream is attempted in finally
	 * either way.
	 */
	private String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	 
	    return sb.toString();
	}

	/**
	 * GET counterpart of PostObject: params become the query string, and the reply is gunzipped if
	 * the server says so and parsed into resultType. Any exception leaves the result null. No body
	 * and no Content-type header are sent, and the status code is not checked here either.
	 */
	public <T> T Get(String url, List<NameValuePair> params, Class<T> resultType) {

		T result = null;
		DefaultHttpClient client = new DefaultHttpClient();

		// With an empty params list this yields url followed by a bare ?, which is what the
		// parameterless wrappers such as GetPastTournaments send.
		url += "?" + URLEncodedUtils.format(params, "utf-8");

		HttpGet get = new HttpGet(GlobalApplication.route(url));

		try {
			get.setHeader("Accept", "application/json");
			get.setHeader("Accept-Encoding", "gzip");
	        
			HttpResponse response = client.execute(get);

			// Check if server response is valid

			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {

				InputStream inputStream = resEntity.getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
	            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	            	inputStream = new GZIPInputStream(inputStream);
	            }
				// There is no explicit close after this call, because convertStreamToString closes
				// the stream in its finally block.
				String resultString = convertStreamToString(inputStream);
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
				result = gsonBuilder.create().fromJson(resultString, resultType);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;

	}
	
	/**
	 * Two-step check used by every wrapper before its request: first isNetworkAvailable, then a
	 * real HTTP probe. It returns true only when the probe answers 204 No Content with a
	 * Content-Length of 0, so any other status, such as a redirect or a 200 page, counts as no
	 * internet. Each wrapper call therefore costs one extra round trip.
	 */
	private boolean hasInternetAccess() {
		boolean net = isNetworkAvailable();
		boolean hasInternet = false;
		if (net) {
			try {
				// The probe address is also passed through GlobalApplication.route, like the API
				// urls.
				HttpURLConnection urlc = (HttpURLConnection) new URL(GlobalApplication.route("http://clients3.google.com/generate_204")).openConnection();
				try {
					urlc.setRequestProperty("User-Agent", "Android");
					urlc.setRequestProperty("Connection", "close");
					// Only the connect timeout is set, at 1500 ms. No read timeout is set, so a
					// slow response can hold the call longer than that.
					urlc.setConnectTimeout(1500);
					urlc.connect();
					// getContentLength returns -1 when the length header is absent, so a 204
					// without an explicit length of 0 also fails the check.
					hasInternet = (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT && urlc.getContentLength() == 0);
				} catch (Exception e) {
					// Any failure while connecting or reading the status is treated as no
					// internet.
					return false;
				} finally {
					// Because disconnect sits in finally, it runs on both the normal path and the
					// early false return above.
					urlc.disconnect();
				}
				return hasInternet;
			} catch (Exception e) {
			}
		}
		// Reached when there is no active network or when opening the connection throws; in both
		// cases hasInternet is still false.
		return hasInternet;
	}

	/**
	 * Returns true whenever ConnectivityManager reports an active network, without asking whether
	 * it is connected; hasInternetAccess does the real reachability test.
	 * GlobalApplication.appContext must be set before this runs.
	 */
	private boolean isNetworkAvailable() {
		NetworkInfo netInfo = ((ConnectivityManager)GlobalApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return (netInfo != null );
	}
	
	/**
	 * Posts the given user details and returns the server's UserDetailsDto. Returns null if
	 * offline or if the request fails, and the offline case also sets
	 * GlobalApplication.hasInternet to false. This class only ever sets that flag to false, so
	 * setting it back to true happens outside this class.
	 */
	public UserDetailsDto CheckUser(UserDetailsDto _dto){
		String webServiceurl = "http://api.service.example:8089/api/Registration/CheckUser";
		UserDetailsDto _userDetailDto = null;
		// hasInternetAccess makes its own probe request first, so this call sends two requests
		// when online.
		if (hasInternetAccess()) {
			_userDetailDto = this.<UserDetailsDto> PostObject(webServiceurl, _dto, UserDetailsDto.class);
		} else {
			GlobalApplication.hasInternet = false;
			return null;
		}
		return _userDetailDto;
	}
	
	/**
	 * Same flow as CheckUser against the RegisterUser endpoint, with the same null results.
	 */
	public UserDetailsDto SaveNewUserInfo(UserDetailsDto _dto){
		String webServiceurl = "http://api.service.example:8089/api/Registration/RegisterUser";
		UserDetailsDto _userDetailDto = null;
		if (hasInternetAccess()) {
			_userDetailDto = this.<UserDetailsDto> PostObject(webServiceurl, _dto, UserDetailsDto.class);
		} else {
			GlobalApplication.hasInternet = false;
			return null;
		}
		return _userDetailDto;
	}
	
	/**
	 * Unlike most wrappers this sends a JSON body rather than query parameters. The body is a
	 * UserTournamentInfoDto holding the user and tournament ids from GlobalApplication.userInfo
	 * plus the three device values passed in. Returns the parsed UserDetailsDto, or null when
	 * offline or when the request fails.
	 */
	public UserDetailsDto UserTournamentDashboard(String appVersion, String deviceKey, String deviceUDID) {
		String webServiceurl = "http://api.service.example:8089/api/User/UserTournamentDashboard";
		final UserDetailsDto user;
		if (hasInternetAccess()) {
			UserTournamentInfoDto _obj = new UserTournamentInfoDto();
			_obj.UserId = GlobalApplication.userInfo.userId;
			_obj.AppVersion = appVersion;
			_obj.DeviceKey = deviceKey;
			_obj.DeviceUDID = deviceUDID;
			_obj.TournamentId = GlobalApplication.userInfo.tournamentId;
			user = PostObject(webServiceurl, _obj, UserDetailsDto.class);
		} else {
			GlobalApplication.hasInternet = false;
			return null;
		}
		return user;
	}
	
	/**
	 * Fetches the RedeemPointsDto for the current tournament and user by GET. Null means either no
	 * connectivity or a failed request, and only the first of these sets hasInternet to false.
	 */
	public RedeemPointsDto GetBucketDetails() {
		String webServiceurl = "http://api.service.example:8089/api/User/GetBucketDetails";
		
		RedeemPointsDto _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<RedeemPointsDto>Get(webServiceurl, _params, RedeemPointsDto.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Sends a redemption as query parameters on a POST. votesFromBucket goes as Points and
	 * bucketType as BucketType, both as decimal text; for example, 250 and 1 give
	 * Points=250&BucketType=1 after the tournament and user ids. Returns the parsed
	 * RedeemPointsDto, or null.
	 */
	public RedeemPointsDto RedeemFromBucket(long votesFromBucket, int bucketType){
		String webServiceurl = "http://api.service.example:8089/api/User/RedeemFromBucket";
		RedeemPointsDto _rpd = null;
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("Points", String.valueOf(votesFromBucket)));
			_params.add(new BasicNameValuePair("BucketType", String.valueOf(bucketType)));
			_rpd = this.<RedeemPointsDto>PostParams(webServiceurl, _params, RedeemPointsDto.class);
		} else {
			GlobalApplication.hasInternet = false;
		}

		return _rpd;
	}
	
	
	/**
	 * Fire-and-forget POST: the reply is parsed into Void and discarded. The caller gets no sign
	 * of success or failure apart from the hasInternet flag.
	 */
	public void RefreshUserPoint(){
		String webServiceurl = "http://api.service.example:8089/api/User/RefreshPoints";
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			// Parameter keys are sent exactly as spelled, and the casing differs between endpoints
			// (userId here, UserId elsewhere), so copy the existing spelling when adding a call.
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			this.<Void> PostParams(webServiceurl, _params, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	/**
	 * Posts only the notification id and does not read GlobalApplication.userInfo, so it works
	 * without a loaded user.
	 */
	public void UpdateNotification(int notificationId){
		String webServiceurl = "http://api.service.example:8089/api/User/UpdateNotification";
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("userNotificationId", String.valueOf(notificationId)));
			this.<Void> PostParams(webServiceurl, _params, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	/**
	 * List wrappers like this one return the parsed array, which is empty if the server sends [].
	 * Null means offline or failure, so callers must check for null before reading.
	 */
	public MatchDetailsDto[] GetUpcomingMatchesForTourney(){
		String webServiceurl = "http://api.service.example:8089/api/Match/GetAllUpcomingMatches";
		
		MatchDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<MatchDetailsDto[]>Get(webServiceurl, _params, MatchDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Same flow as the upcoming-matches call but also sends the user id, with UserId placed before
	 * TournamentId in the query string.
	 */
	public MatchDetailsDto[] GetOngoingMatchesForTourney(){
		String webServiceurl = "http://api.service.example:8089/api/Match/GetAllOnGoingAndOnStakeMatches";

		MatchDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<MatchDetailsDto[]>Get(webServiceurl, _params, MatchDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Returns the current user's match history for the tournament as an array, or null when
	 * offline or on failure.
	 */
	public MatchDetailsDto[] GetPastMatchesForTourney(){
		String webServiceurl = "http://api.service.example:8089/api/Match/GetUserMatchHistory";
		
		MatchDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<MatchDetailsDto[]>Get(webServiceurl, _params, MatchDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		
		return _dto;
	}
	
	/**
	 * matchId must not be null, since it is unboxed with intValue before any check. Only the low
	 * 32 bits are sent: 4294967297 would go out as 1, while values within int range pass through
	 * unchanged.
	 */
	public MatchDetailsDto FetchMatchDetails(Long matchId){
		String webServiceurl = "http://api.service.example:8089/api/Match/GetUserPrediction";
		
		MatchDetailsDto _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("MatchId", String.valueOf(matchId.intValue())));
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<MatchDetailsDto>Get(webServiceurl, _params, MatchDetailsDto.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Cancels by prediction id, but the tournament id still comes from GlobalApplication.userInfo,
	 * so that object must be set.
	 */
	public void CancelUserPrediction(long predictionId){
		String webServiceurl = "http://api.service.example:8089/api/Match/CancelPrediction";
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("PredictionId", String.valueOf(predictionId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			this.<Void>PostParams(webServiceurl, _params, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	/**
	 * Sends the new prediction as six query parameters on a POST. rPercentage is written in
	 * Float's string form, so 12.5f becomes 12.5 and 0.1f becomes 0.1. votes is an int here and a
	 * long in UpdateUserPrediction; both are sent as plain decimal digits.
	 */
	public void AddUserPrediction(long _matchId, int _teamId, int votes, float rPercentage){
		String webServiceurl = "http://api.service.example:8089/api/Match/AddUserPrediction";
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("MatchId", String.valueOf(_matchId)));
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TeamId", String.valueOf(_teamId)));
			_params.add(new BasicNameValuePair("Points", String.valueOf(votes)));
			_params.add(new BasicNameValuePair("RationalPercentage", String.valueOf(rPercentage)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			this.<Void> PostParams(webServiceurl, _params, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	/**
	 * Same parameters, in the same order, as AddUserPrediction, sent to the update endpoint. The
	 * result is discarded, so the caller cannot tell whether the update was applied.
	 */
	public void UpdateUserPrediction(long _matchId, int _teamId, long votes, float rPercentage){
		String webServiceurl = "http://api.service.example:8089/api/Match/UpdateUserPrediction";
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("MatchId", String.valueOf(_matchId)));
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TeamId", String.valueOf(_teamId)));
			_params.add(new BasicNameValuePair("Points", String.valueOf(votes)));
			_params.add(new BasicNameValuePair("RationalPercentage", String.valueOf(rPercentage)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			this.<Void> PostParams(webServiceurl, _params, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	/**
	 * The challenge wrappers send only the tournament id from GlobalApplication.userInfo.
	 */
	public ChallengeDetailsDto[] GetTodayChallenges(){
		String webServiceurl = "http://api.service.example:8089/api/Challenge/GetTodayChallenges";
		
		ChallengeDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<ChallengeDetailsDto[]>Get(webServiceurl, _params, ChallengeDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public ChallengeDetailsDto[] GetChallengeWinners(){
		String webServiceurl = "http://api.service.example:8089/api/Challenge/GetPastChallengeWinners";
		
		ChallengeDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<ChallengeDetailsDto[]>Get(webServiceurl, _params, ChallengeDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Returns a single LeadingBoardDto object rather than an array, built for the current
	 * tournament and user.
	 */
	public LeadingBoardDto GetLeadingBoard(){
		String webServiceurl = "http://api.service.example:8089/api/Tournament/GetTournamentLeadingBoard";
		
		LeadingBoardDto _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<LeadingBoardDto>Get(webServiceurl, _params, LeadingBoardDto.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public ChatDetailsDto[] GetUsersChat(){
		String webServiceurl = "http://api.service.example:8089/api/Chat/GetAllUsersChat";
		
		ChatDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<ChatDetailsDto[]>Get(webServiceurl, _params, ChatDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Posts the chat message object as a JSON body. Nothing is returned, so a failed send is
	 * invisible to the caller unless the connectivity check caused it.
	 */
	public void SaveUsersChat(ChatDetailsDto _userChat){
		String webServiceURL = "http://api.service.example:8089/api/Chat/SaveUsersChat";
		
		if (hasInternetAccess()) {
			this.<Void>PostObject(webServiceURL, _userChat, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	/**
	 * Sends no parameters, so the request goes to the endpoint with an empty query after the ?.
	 * The list is built before the connectivity check but is only used on the online path.
	 */
	public TournamentDetailsDto[] GetPastTournaments(){
		String webServiceurl = "http://api.service.example:8089/api/Tournament/GetPastTournaments";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		
		TournamentDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<TournamentDetailsDto[]>Get(webServiceurl, _params, TournamentDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Uses the tournamentId argument rather than the one in GlobalApplication.userInfo, so the
	 * caller chooses which tournament is queried.
	 */
	public HOFDto[] GetHallOfFame(int tournamentId){
		String webServiceurl = "http://api.service.example:8089/api/Tournament/GetHallOfFameUsers";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("tournamentId", String.valueOf(tournamentId)));
		
		HOFDto[] _hofdto = null;
		if (hasInternetAccess()) {
			_hofdto = this.<HOFDto[]>Get(webServiceurl, _params, HOFDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _hofdto;
	}
	
	/**
	 * Reads both ids from GlobalApplication.userInfo, which must therefore be non-null.
	 */
	public QuizDetailsDto[] GetMatchQuizQuestions(){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/GetNewQuizQuestions";
		
		QuizDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("tournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<QuizDetailsDto[]>Get(webServiceurl, _params, QuizDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Unlike the other wrappers, this overload checks GlobalApplication.userInfo for null before
	 * reading the user id, and it takes the tournament id from the argument.
	 */
	public QuizDetailsDto[] GetMatchQuizQuestions(int tournamentId){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/GetNewQuizQuestions";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("tournamentId", String.valueOf(tournamentId)));
		if(GlobalApplication.userInfo!=null)
		{
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
		}
		else
		{
			_params.add(new BasicNameValuePair("userId", String.valueOf(tournamentId)));
		}
		QuizDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<QuizDetailsDto[]>Get(webServiceurl, _params, QuizDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Posts the whole QuizDetailsDto as JSON and parses the reply as QuizAnswerDto. The one-line
	 * if and else keep the same offline rule as the other wrappers.
	 */
	public QuizAnswerDto GetQuizDetails(QuizDetailsDto _quiz){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/FetchQuestionDetails";
		
		QuizAnswerDto _dto = null;
		if (hasInternetAccess()) _dto = this.<QuizAnswerDto>PostObject(webServiceurl, _quiz, QuizAnswerDto.class);
		else GlobalApplication.hasInternet = false;
		return _dto;
	}
	
	/**
	 * The quiz type and id are sent as questionTypeId and questionId, together with the current
	 * user id. Returns null when offline or on failure.
	 */
	public FinishedQuizDto GetFinishedQuizDetails(int _quizTypeId, long _quizId){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/GetUserAnswerDetails";
		
		FinishedQuizDto _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("questionTypeId", String.valueOf(_quizTypeId)));
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("questionId", String.valueOf(_quizId)));
			_dto = this.<FinishedQuizDto>Get(webServiceurl, _params, FinishedQuizDto.class);
		}
		else GlobalApplication.hasInternet = false;
		
		
		return _dto;
	}
	
	/**
	 * Submits the answer by posting the QuizDetailsDto as JSON; the reply is discarded.
	 */
	public void SubmitQuizAnswer(QuizDetailsDto _quiz){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/SubmitQuizAnswer";
		
		if (hasInternetAccess()) this.<Void>PostObject(webServiceurl, _quiz, Void.class);
		else GlobalApplication.hasInternet = false;
	}
	
	public QuizDetailsDto[] GetAnsweredMatchQuiz(){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/GetAnsweredQuizQuestions";
		
		QuizDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("tournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<QuizDetailsDto[]>Get(webServiceurl, _params, QuizDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Takes no parameters and does not read GlobalApplication.userInfo, so it can run before a
	 * user is loaded.
	 */
	public ServerLiveScoreDetails GetServerLiveScoreDetails(){
		String webServiceurl = "http://api.service.example:8089/api/LiveScore/GetLiveScoreDetails";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		
		ServerLiveScoreDetails _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<ServerLiveScoreDetails>Get(webServiceurl, _params, ServerLiveScoreDetails.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public FootballLiveScoreDto[] GetFootballScore(){
		String webServiceurl = "http://api.service.example:8089/api/LiveScore/GetFootBallScore";
		
		FootballLiveScoreDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("tournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<FootballLiveScoreDto[]>Get(webServiceurl, _params, FootballLiveScoreDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public MatchHistoryDto[] GetMatchQuizHistory(){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/GetMatchQuizHistory";
		
		MatchHistoryDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("tournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<MatchHistoryDto[]>Get(webServiceurl, _params, MatchHistoryDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * The match id goes out as matchId, together with the current user id.
	 */
	public QuizDetailsDto[] GetMissedUserQuiz(int matchId){
		String webServiceurl = "http://api.service.example:8089/api/Quiz/GetMissedUserQuiz";
		
		QuizDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("matchId", String.valueOf(matchId)));
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<QuizDetailsDto[]>Get(webServiceurl, _params, QuizDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Builds the same matchId and userId query as GetMissedUserQuiz, against the attempted-quiz
	 * endpoint.
	 */
	public QuizDetailsDto[] GetAttemptedUserQuiz(int matchId){
		String webServiceurl = "http://203.0.113.10:8089/api/Quiz/GetAttemptedUserQuiz";
		
		QuizDetailsDto[] _dto = null;
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("matchId", String.valueOf(matchId)));
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<QuizDetailsDto[]>Get(webServiceurl, _params, QuizDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public TeamDetailsDto[] GetTeamDetails(){
		String webServiceurl = "http://api.service.example:8089/api/Team/GetTeams";
		
		TeamDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("tournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<TeamDetailsDto[]>Get(webServiceurl, _params, TeamDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Uses only the given team id, so GlobalApplication.userInfo is not needed.
	 */
	public TeamSquadDto[] GetTeamSquad(long teamId){
		String webServiceurl = "http://api.service.example:8089/api/Team/GetTeamSquad";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("teamId", String.valueOf(teamId)));
		
		TeamSquadDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<TeamSquadDto[]>Get(webServiceurl, _params, TeamSquadDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public MatchDetailsDto[] GetMatchResults(){
		String webServiceurl = "http://api.service.example:8089/api/Match/GetMatchResults";
		
		MatchDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("tournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<MatchDetailsDto[]>Get(webServiceurl, _params, MatchDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public PointsTableDto[] GetTeamPoints(){
		String webServiceurl = "http://api.service.example:8089/api/Team/GetTeamPoints";
		
		PointsTableDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("tournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<PointsTableDto[]>Get(webServiceurl, _params, PointsTableDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Sends profileUserId for the viewed profile and loggedInUserId taken from
	 * GlobalApplication.userInfo.
	 */
	public UserProfileDto GetPublicProfileData(long profileUserId){
		String webServiceurl = "http://api.service.example:8089/api/User/GetPublicProfileData";
		
		UserProfileDto _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("profileUserId", String.valueOf(profileUserId)));
			_params.add(new BasicNameValuePair("loggedInUserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<UserProfileDto>Get(webServiceurl, _params, UserProfileDto.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Followers and followings both come back as InviteFriendsDto.Friend arrays, and the profile
	 * id is sent as userId in both.
	 */
	public InviteFriendsDto.Friend[] GetUserFollowers(long profileUserId){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserFollowers";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("userId", String.valueOf(profileUserId)));
		
		InviteFriendsDto.Friend[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<InviteFriendsDto.Friend[]>Get(webServiceurl, _params, InviteFriendsDto.Friend[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public InviteFriendsDto.Friend[] GetUserFollowings(long profileUserId){
		String webServiceurl = "http://api.service.example:8089/api/User/GetFollowByUser";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("userId", String.valueOf(profileUserId)));
		
		InviteFriendsDto.Friend[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<InviteFriendsDto.Friend[]>Get(webServiceurl, _params, InviteFriendsDto.Friend[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Sends no parameters and does not read GlobalApplication.userInfo.
	 */
	public UserTournamentDto[] GetUserTournaments(){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserTournaments";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		
		UserTournamentDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<UserTournamentDto[]>Get(webServiceurl, _params, UserTournamentDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * tournamentEnd is sent as the text true or false, for example tournamentEnd=false. All three
	 * values come from the arguments rather than from GlobalApplication.userInfo.
	 */
	public UserTournamentJourneyDto[] GetUserTournamentJourney(int tournamentId, long profileUserId, boolean tournamentEnd){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserTournamentJourney";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		
		_params.add(new BasicNameValuePair("tournamentId", String.valueOf(tournamentId)));
		_params.add(new BasicNameValuePair("profileUserId", String.valueOf(profileUserId)));
		
		_params.add(new BasicNameValuePair("tournamentEnd", String.valueOf(tournamentEnd)));
		
		UserTournamentJourneyDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<UserTournamentJourneyDto[]>Get(webServiceurl, _params, UserTournamentJourneyDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Gifts and prizes share UserPrizeDetailsDto and differ only in the endpoint called.
	 */
	public UserPrizeDetailsDto[] GetUserGifts(long profileUserId){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserGifts";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		
		_params.add(new BasicNameValuePair("userId", String.valueOf(profileUserId)));
		
		UserPrizeDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<UserPrizeDetailsDto[]>Get(webServiceurl, _params, UserPrizeDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	public UserPrizeDetailsDto[] GetUserPrizes(long profileUserId){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserPrizes";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		
		_params.add(new BasicNameValuePair("userId", String.valueOf(profileUserId)));
		
		UserPrizeDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<UserPrizeDetailsDto[]>Get(webServiceurl, _params, UserPrizeDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * The viewed user is sent as FollowUserId and the current user as FollowerUserId; UnFollowUser
	 * sends the same pair.
	 */
	public void FollowUser(long profileUserId){
		String webServiceurl = "http://api.service.example:8089/api/User/FollowUser";
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("FollowUserId", String.valueOf(profileUserId)));
			_params.add(new BasicNameValuePair("FollowerUserId", String.valueOf(GlobalApplication.userInfo.userId)));
			this.<Void>PostParams(webServiceurl, _params, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	public UserProfileInfoDto GetUserProfile(){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserProfile";
		
		UserProfileInfoDto _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("userId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<UserProfileInfoDto>Get(webServiceurl, _params, UserProfileInfoDto.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Returns the integer the server sends back. It returns 0 when offline, when the request fails
	 * or when the reply cannot be parsed as an Integer, because a null from PostObject leaves
	 * result at 0. For example, a reply body of 1 gives 1 and an empty reply gives 0.
	 */
	public int SubmitProfileUpdate(UserProfileInfoDto userProfile){
		int result = 0;
		String webServiceurl = "http://api.service.example:8089/api/User/UpdateUserProfile";
		if (hasInternetAccess()) {
			
			new Gson().toJson(userProfile);
			
			Integer retVal = this.<Integer>PostObject(webServiceurl, userProfile, Integer.class);
			if (retVal != null) {
				result = retVal;
			}
		} else {
			GlobalApplication.hasInternet = false;
			
		}
		return result;
	}
	
	public void UnFollowUser(long profileUserId){
		String webServiceurl = "http://api.service.example:8089/api/User/UnFollowUser";
		
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("FollowUserId", String.valueOf(profileUserId)));
			_params.add(new BasicNameValuePair("FollowerUserId", String.valueOf(GlobalApplication.userInfo.userId)));
			this.<Void>PostParams(webServiceurl, _params, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	/**
	 * Returns the user's referral data as one InviteFriendsDto, queried by the current user id.
	 */
	public InviteFriendsDto GetInvitedFriends(){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserReferrals";
		
		InviteFriendsDto _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<InviteFriendsDto>Get(webServiceurl, _params, InviteFriendsDto.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Returns the current user's notification settings for the current tournament, or null when
	 * offline or on failure.
	 */
	public NotificationSettingDto[] GetUserNotificationSettings(){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUserNotificationSettings";
		
		NotificationSettingDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<NotificationSettingDto[]>Get(webServiceurl, _params, NotificationSettingDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Gson serialises the list as a JSON array of setting objects, which is posted as the body.
	 */
	public void UpdateUserNotificationSetting(ArrayList<NotificationSettingDto> lstNotificationSetting){
		String webServiceurl = "http://api.service.example:8089/api/User/UpdateUserNotificationSetting";
		
		if (hasInternetAccess()) {
			this.<Void>PostObject(webServiceurl, lstNotificationSetting, Void.class);
		} else {
			GlobalApplication.hasInternet = false;
		}
	}
	
	public BlockedPointsDto[] GetBlockedPointsDetail(){
		String webServiceurl = "http://api.service.example:8089/api/User/GetBlockedPoints";

		BlockedPointsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			_dto = this.<BlockedPointsDto[]>Get(webServiceurl, _params, BlockedPointsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * searchString is sent as the form-encoded expression parameter, so "ab cd" goes out as
	 * expression=ab+cd. This call does not depend on GlobalApplication.userInfo.
	 */
	public InviteFriendsDto.Friend[] GetUserList(String searchString){
		String webServiceurl = "http://api.service.example:8089/api/User/GetUsers";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("expression", searchString));
		
		InviteFriendsDto.Friend[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<InviteFriendsDto.Friend[]>Get(webServiceurl, _params, InviteFriendsDto.Friend[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Looks up tournaments by the given sport id, sent as SportId, without reading
	 * GlobalApplication.userInfo.
	 */
	public TournamentDetailsDto[] GetSportsWiseTournament(int sportsId){
		String webServiceurl = "http://api.service.example:8089/api/Sports/GetTournaments";
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("SportId", String.valueOf(sportsId)));
		
		TournamentDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			_dto = this.<TournamentDetailsDto[]>Get(webServiceurl, _params, TournamentDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Returns the server's integer reply, or 0 when offline, on failure or on an unparsable reply,
	 * so a 0 here cannot be told apart from a server that actually answered 0. UnjoinTourney
	 * follows the same rule.
	 */
	public int JoinTourney(){
		String webServiceurl = "http://api.service.example:8089/api/Tournament/JoinTournament";
		int returnValue = 0;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			Integer retVAl = this.<Integer>PostParams(webServiceurl, _params, Integer.class);
			// The null check guards the unboxing, since PostParams returns null on any failure.
			if (retVAl != null) {
				returnValue = retVAl.intValue();
			}
		} else {
			GlobalApplication.hasInternet = false;
		}
		return returnValue;
	}
	
	public int UnjoinTourney(){
		String webServiceurl = "http://api.service.example:8089/api/Tournament/UnJoinTournament";
		int returnValue = 0;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_params.add(new BasicNameValuePair("TournamentId", String.valueOf(GlobalApplication.userInfo.tournamentId)));
			Integer retVAl = this.<Integer>PostParams(webServiceurl, _params, Integer.class);
			if (retVAl != null) {
				returnValue = retVAl.intValue();
			}
		} else {
			GlobalApplication.hasInternet = false;
		}
		return returnValue;
	}
	
	/**
	 * Sends only the user id, so the result is not limited to the current tournament.
	 */
	public TournamentDetailsDto[] GetMyTournaments(){
		String webServiceurl = "http://api.service.example:8089/api/User/GetMyTournaments";
		TournamentDetailsDto[] _dto = null;
		if (hasInternetAccess()) {
			List<NameValuePair> _params = new ArrayList<NameValuePair>();
			_params.add(new BasicNameValuePair("UserId", String.valueOf(GlobalApplication.userInfo.userId)));
			_dto = this.<TournamentDetailsDto[]>Get(webServiceurl, _params, TournamentDetailsDto[].class);
		} else {
			GlobalApplication.hasInternet = false;
		}
		return _dto;
	}
	
	/**
	 * Posts the given UserDetailsDto as JSON to the passcode-resend endpoint. Nothing is returned,
	 * and only the offline case is reported, through GlobalApplication.hasInternet.
	 */
	public void ResendOtp(UserDetailsDto userInfo)
	{
		String webServiceurl = "http://api.service.example:8089/api/Registration/ResentPasscode";
		if (hasInternetAccess()) {
			this.<Void>PostObject(webServiceurl, userInfo, Void.class);
		}
		else
		{
			GlobalApplication.hasInternet = false;
		}
	}

}
