/*
 * Stand-in for the app's back end, which cannot be had: a small working web service on the JDK's
 * own HTTP server, at the host and port that res/raw/wsconfig names. It keeps accounts, profiles,
 * studies, analyses and their pictures in memory and answers the calls of WebServiceManager in the
 * app's JSON model (the @SerializedName keys of app/data, dates in ISO 8601). Clinics, doctors and
 * questions come from data files beside it. Nobody is made paid here: the role is never "Light"
 * and no free analyses are given.
 */
package com.lorretec.skinvision.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorretec.skinvision.util.SVConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	private static final String RUNNING_PROPERTY = "skinvision.backend.running";

	private final String baseUrl;
	private final String apiPrefix;
	private final List<Map<String, Object>> clinics;
	private final List<Map<String, Object>> doctors;
	private final List<Map<String, Object>> questions;

	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Account> accountsByToken = new HashMap<String, Account>();
	private final Map<Integer, Study> studies = new LinkedHashMap<Integer, Study>();
	private final Map<Integer, Analysis> analyses = new LinkedHashMap<Integer, Analysis>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int nextId = 1;

	/**
	 * Starts the back end once per JVM on the host and port of wsconfig; later calls, also from
	 * other class loaders, find it running.
	 */
	public static synchronized void ensureStarted() throws IOException {
		if (System.getProperty(RUNNING_PROPERTY) != null) {
			return;
		}
		Properties config = new Properties();
		InputStream in = new FileInputStream("src/main/res/raw/wsconfig");
		try {
			config.load(in);
		} finally {
			in.close();
		}
		URI host = URI.create(config.getProperty("WebServiceHost"));
		BackendServer backend = new BackendServer(config.getProperty("WebServiceHost"), "/" + config.getProperty("WebServicePath"));
		HttpServer server = null;
		while (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 50);
			} catch (BindException busy) {
				// Another class loader of this JVM started it meanwhile, or another JVM holds the
				// port until it ends: its back end goes with it, so wait for the port.
				if (System.getProperty(RUNNING_PROPERTY) != null) {
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}
		server.createContext("/", backend);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		System.setProperty(RUNNING_PROPERTY, host.toString());
	}

	BackendServer(String baseUrl, String apiPrefix) throws IOException {
		this.baseUrl = baseUrl;
		this.apiPrefix = apiPrefix;
		this.clinics = readData("clinics.json");
		this.doctors = readData("doctors.json");
		this.questions = readData("questions.json");
	}

	/** @return the entries of a data file beside the back end, such as clinics.json */
	public static List<Map<String, Object>> readData(String name) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
		try {
			return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- model

	static class Account {
		int id;
		String email;
		String password;
		String token;
		String firstName;
		String lastName;
		String birthday;
		int addressId;
		String city;
		String country;
		Integer genderId;
		String deviceUid;
		String subscriptionExpireAt;
		Date updatedAt = new Date();
		final Map<String, String[]> socialLinks = new HashMap<String, String[]>();
	}

	static class Study {
		int id;
		int profileId;
		String title;
		Date createdAt = new Date();
		String nextAnalysisAt;
	}

	static class Analysis {
		int id;
		int profileId;
		Integer studyId;
		String title;
		Date createdAt = new Date();
		Date updatedAt = createdAt;
		String imageName;
		String processedImageName;
		int severity;
		int width;
		int height;
		String deviceIdentifier;
	}

	// ---------------------------------------------------------------- routing

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Http http = new Http(exchange);
			synchronized (this) {
				route(http);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private void route(Http http) throws IOException {
		String path = http.path;
		if (path.startsWith("/images/") && http.method.equals("GET")) {
			byte[] image = images.get(path.substring("/images/".length()));
			if (image == null) {
				http.error(404, "No such image");
			} else {
				http.send(200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
			}
			return;
		}
		if (path.equals("/oauth2/v1/userinfo")) {
			googleProfile(http);
			return;
		}
		if (!path.startsWith(apiPrefix + "/")) {
			http.error(404, "No such call");
			return;
		}
		String call = http.method + " " + path.substring(apiPrefix.length() + 1);
		if (call.equals("POST users.json")) {
			register(http);
			return;
		}
		if (call.equals("POST users/sign_in.json")) {
			signIn(http);
			return;
		}
		Account account = accountsByToken.get(http.param("auth_token"));
		if (account == null) {
			http.error(401, "You need to sign in or sign up before continuing.");
			return;
		}
		Matcher m;
		if ((m = match(call, "(GET|PUT) profiles/(\\d+)\\.json")).matches()) {
			profile(http, account, Integer.parseInt(m.group(2)));
		} else if (match(call, "GET profiles/sync/\\d+\\.json").matches()) {
			http.json(200, Collections.singletonList(profileJson(account)));
		} else if (call.equals("POST studies.json")) {
			createStudy(http, account);
		} else if (call.equals("GET studies.json")) {
			List<Object> list = new ArrayList<Object>();
			for (Study study : studies.values()) {
				if (study.profileId == account.id) {
					list.add(studyJson(study));
				}
			}
			http.json(200, list);
		} else if ((m = match(call, "(GET|PUT|DELETE) studies/(\\d+)\\.json")).matches()) {
			study(http, account, Integer.parseInt(m.group(2)));
		} else if ((m = match(call, "(GET|POST) studies/(\\d+)/analyses\\.json")).matches()) {
			studyAnalyses(http, account, Integer.parseInt(m.group(2)));
		} else if (call.equals("POST analyses.json")) {
			createAnalysis(http, account, null, http.files.get("image"));
		} else if ((m = match(call, "(GET|PUT|DELETE) analyses/(\\d+)\\.json")).matches()) {
			analysis(http, account, Integer.parseInt(m.group(2)));
		} else if ((m = match(call, "POST analyses/(\\d+)/result\\.json")).matches()) {
			analysisResult(http, account, Integer.parseInt(m.group(1)));
		} else if (call.equals("GET uv.json")) {
			uv(http);
		} else if (call.equals("GET clinics/nearby.json")) {
			clinicsNearby(http);
		} else if ((m = match(call, "GET doctors/city/(.+)\\.json")).matches()) {
			doctorsByCity(http, Http.decode(m.group(1)));
		} else if (call.equals("GET questions.json")) {
			questionsList(http);
		} else if ((m = match(call, "GET questions/(\\d+)\\.json")).matches()) {
			question(http, Integer.parseInt(m.group(1)));
		} else if (call.equals("POST payments.json")) {
			payment(http, account);
		} else {
			http.error(404, "No such call");
		}
	}

	private static Matcher match(String call, String regex) {
		return Pattern.compile(regex).matcher(call);
	}

	// ---------------------------------------------------------------- accounts

	/** The registration token of an hour: MD5 of the hour (yyyyMMddHH, GMT) and the secret word. */
	static String registrationToken(Date hour) {
		SimpleDateFormat format = new SimpleDateFormat(SVConstants.TOKEN_DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(format.format(hour) + SVConstants.SECRETWORD).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A token of this hour or of the one before, so a token made just before the hour turns still counts. */
	private static boolean validRegistrationToken(String token) {
		long now = System.currentTimeMillis();
		return token != null && (token.equals(registrationToken(new Date(now)))
				|| token.equals(registrationToken(new Date(now - 3600 * 1000L))));
	}

	private void register(Http http) throws IOException {
		if (!validRegistrationToken(http.param("registration_token"))) {
			http.error(403, "Invalid registration token.");
			return;
		}
		String email = http.param("user[email]");
		String password = http.param("user[password]");
		String provider = http.param("user[user_tokens_attributes][O][provider]");
		Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
		if (email == null || email.trim().isEmpty()) {
			errors.put("email", Collections.singletonList("can't be blank"));
		} else if (findByEmail(email) != null) {
			errors.put("email", Collections.singletonList("has already been taken"));
		}
		if (provider == null && (password == null || password.isEmpty())) {
			errors.put("password", Collections.singletonList("can't be blank"));
		}
		if (!errors.isEmpty()) {
			http.json(422, Collections.singletonMap("errors", errors));
			return;
		}
		Account account = new Account();
		account.id = nextId++;
		account.email = email.trim();
		account.password = password;
		account.deviceUid = http.param("device_uid");
		if (provider != null) {
			account.socialLinks.put(provider, new String[] { http.param("user[user_tokens_attributes][O][uid]"),
					http.param("user[user_tokens_attributes][O][token]") });
		}
		accounts.put(account.id, account);
		http.json(201, session(account));
	}

	private void signIn(Http http) throws IOException {
		Account account;
		if (http.param("login_token") != null) {
			if (!validRegistrationToken(http.param("login_token"))) {
				http.error(401, "Invalid login token.");
				return;
			}
			account = findBySocialUid("facebook", http.param("uid"));
			if (account == null) {
				http.error(401, "No account is linked to this Facebook account.");
				return;
			}
			account.socialLinks.put("facebook", new String[] { http.param("uid"), http.param("token") });
		} else {
			account = findByEmail(http.param("user[email]"));
			if (account == null || account.password == null || !account.password.equals(http.param("user[password]"))) {
				http.error(401, "Invalid email or password.");
				return;
			}
		}
		account.deviceUid = http.param("device_uid");
		http.json(200, session(account));
	}

	private Map<String, Object> session(Account account) {
		if (account.token != null) {
			accountsByToken.remove(account.token);
		}
		account.token = UUID.randomUUID().toString().replace("-", "");
		accountsByToken.put(account.token, account);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("token", account.token);
		answer.put("profile", profileJson(account));
		return answer;
	}

	private Account findByEmail(String email) {
		for (Account account : accounts.values()) {
			if (email != null && account.email.equalsIgnoreCase(email.trim())) {
				return account;
			}
		}
		return null;
	}

	private Account findBySocialUid(String provider, String uid) {
		for (Account account : accounts.values()) {
			String[] link = account.socialLinks.get(provider);
			if (link != null && link[0] != null && link[0].equals(uid)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * Answers in place of Google's OAuth2 userinfo service. Google's service also returns fields
	 * such as verified_email, picture and locale; this stub gives only id, email, given_name,
	 * family_name and name. It also recognises only the tokens stored with an account's google
	 * link when that account registered.
	 */
	private void googleProfile(Http http) throws IOException {
		String authorization = http.header("Authorization");
		String token = authorization != null && authorization.startsWith("OAuth ") ? authorization.substring(6) : null;
		for (Account account : accounts.values()) {
			String[] link = account.socialLinks.get("google");
			if (token != null && link != null && token.equals(link[1])) {
				Map<String, Object> profile = new LinkedHashMap<String, Object>();
				profile.put("id", link[0]);
				profile.put("email", account.email);
				profile.put("given_name", decoded(account.firstName));
				profile.put("family_name", decoded(account.lastName));
				profile.put("name", (decoded(account.firstName) + " " + decoded(account.lastName)).trim());
				http.json(200, profile);
				return;
			}
		}
		http.error(401, "Invalid Credentials");
	}

	private void profile(Http http, Account account, int profileId) throws IOException {
		if (profileId != account.id) {
			http.error(401, "This profile is not yours.");
			return;
		}
		if (http.method.equals("PUT")) {
			account.firstName = http.param("profile[first_name]");
			account.lastName = http.param("profile[last_name]");
			if (http.param("profile[addresses_attributes][O][city]") != null) {
				account.city = http.param("profile[addresses_attributes][O][city]");
				account.country = http.param("profile[addresses_attributes][O][country]");
				if (account.addressId == 0) {
					account.addressId = nextId++;
				}
			}
			if (http.param("profile[gender_ids][]") != null) {
				account.genderId = Integer.valueOf(http.param("profile[gender_ids][]"));
			}
			account.birthday = http.param("profile[birthday]");
			account.updatedAt = new Date();
		}
		http.json(200, profileJson(account));
	}

	private Map<String, Object> profileJson(Account account) {
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		profile.put("id", account.id);
		profile.put("first_name", account.firstName);
		profile.put("last_name", account.lastName);
		profile.put("birthday", account.birthday);
		profile.put("user", Collections.singletonMap("email", account.email));
		List<Object> addresses = new ArrayList<Object>();
		if (account.addressId != 0) {
			Map<String, Object> address = new LinkedHashMap<String, Object>();
			address.put("id", account.addressId);
			address.put("city", account.city);
			address.put("country", account.country);
			addresses.add(address);
		}
		profile.put("addresses", addresses);
		profile.put("gender", account.genderId == null ? Collections.emptyList()
				: Collections.singletonList(Collections.singletonMap("id", account.genderId)));
		profile.put("role", "Basic");
		profile.put("free_analyses", 0);
		profile.put("subscription_expire_at", account.subscriptionExpireAt);
		profile.put("device_uid", account.deviceUid);
		int count = 0;
		for (Study study : studies.values()) {
			if (study.profileId == account.id) {
				count++;
			}
		}
		profile.put("studies_count", count);
		profile.put("updated_at", iso(account.updatedAt));
		return profile;
	}

	private static String decoded(String value) {
		return value == null ? "" : Http.decode(value);
	}

	// ---------------------------------------------------------------- studies

	private void createStudy(Http http, Account account) throws IOException {
		Study study = new Study();
		study.id = nextId++;
		study.profileId = account.id;
		study.title = http.param("title");
		studies.put(study.id, study);
		Analysis first = ownAnalysis(account, parseInt(http.param("analysis_id")));
		if (first != null) {
			first.studyId = study.id;
		}
		http.json(201, studyJson(study));
	}

	private void study(Http http, Account account, int studyId) throws IOException {
		Study study = studies.get(studyId);
		if (study == null || study.profileId != account.id) {
			http.error(404, "No such study.");
			return;
		}
		if (http.method.equals("PUT")) {
			if (http.param("study[title]") != null) {
				study.title = http.param("study[title]");
			}
			String next = http.param("study[next_analysis_at]");
			study.nextAnalysisAt = next == null || next.isEmpty() ? null : next;
		} else if (http.method.equals("DELETE")) {
			studies.remove(studyId);
			analyses.values().removeIf(a -> a.studyId != null && a.studyId == studyId);
			http.json(200, Collections.singletonMap("status", "deleted"));
			return;
		}
		http.json(200, studyJson(study));
	}

	private void studyAnalyses(Http http, Account account, int studyId) throws IOException {
		Study study = studies.get(studyId);
		if (study == null || study.profileId != account.id) {
			http.error(404, "No such study.");
			return;
		}
		if (http.method.equals("POST")) {
			String image = http.param("image");
			createAnalysis(http, account, study.id, image == null ? null : Base64.getMimeDecoder().decode(image));
			return;
		}
		http.json(200, analysesOf(study));
	}

	private List<Object> analysesOf(Study study) {
		List<Object> list = new ArrayList<Object>();
		for (Analysis analysis : analyses.values()) {
			if (analysis.studyId != null && analysis.studyId == study.id) {
				list.add(analysisJson(analysis));
			}
		}
		return list;
	}

	private Map<String, Object> studyJson(Study study) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", study.id);
		json.put("profile_id", study.profileId);
		json.put("title", study.title);
		json.put("created_at", iso(study.createdAt));
		json.put("next_analysis_at", study.nextAnalysisAt);
		Analysis latest = null;
		int count = 0;
		for (Analysis analysis : analyses.values()) {
			if (analysis.studyId != null && analysis.studyId == study.id) {
				latest = analysis;
				count++;
			}
		}
		json.put("analyses_count", count);
		json.put("image_url", latest == null ? null : imageUrl(latest.imageName));
		return json;
	}

	// ---------------------------------------------------------------- analyses

	private void createAnalysis(Http http, Account account, Integer studyId, byte[] picture) throws IOException {
		RiskAssessment risk = RiskAssessment.of(picture);
		if (risk == null) {
			http.error(422, "The picture could not be read.");
			return;
		}
		Analysis analysis = new Analysis();
		analysis.id = nextId++;
		analysis.profileId = account.id;
		analysis.studyId = studyId;
		analysis.title = http.param("title");
		analysis.deviceIdentifier = http.param("device_identifier");
		analysis.imageName = "analysis_" + analysis.id + ".jpg";
		analysis.processedImageName = "analysis_" + analysis.id + "_processed.png";
		analysis.severity = risk.severity;
		analysis.width = risk.width;
		analysis.height = risk.height;
		images.put(analysis.imageName, picture);
		images.put(analysis.processedImageName, risk.processedPng);
		analyses.put(analysis.id, analysis);
		http.json(201, analysisJson(analysis));
	}

	private Analysis ownAnalysis(Account account, int analysisId) {
		Analysis analysis = analyses.get(analysisId);
		return analysis != null && analysis.profileId == account.id ? analysis : null;
	}

	private void analysis(Http http, Account account, int analysisId) throws IOException {
		Analysis analysis = ownAnalysis(account, analysisId);
		if (analysis == null) {
			http.error(404, "No such analysis.");
			return;
		}
		if (http.method.equals("PUT")) {
			if (!fileInto(http, account, analysis)) {
				return;
			}
			if (http.param("analysis[title]") != null) {
				analysis.title = http.param("analysis[title]");
			}
		} else if (http.method.equals("DELETE")) {
			analyses.remove(analysisId);
			images.remove(analysis.imageName);
			images.remove(analysis.processedImageName);
			http.json(200, Collections.singletonMap("status", "deleted"));
			return;
		}
		http.json(200, analysisJson(analysis));
	}

	private void analysisResult(Http http, Account account, int analysisId) throws IOException {
		Analysis analysis = ownAnalysis(account, analysisId);
		if (analysis == null) {
			http.error(404, "No such analysis.");
			return;
		}
		if (fileInto(http, account, analysis)) {
			http.json(200, analysisJson(analysis));
		}
	}

	/** Files the analysis into the study the form names; answers 404 and false for a study not the user's. */
	private boolean fileInto(Http http, Account account, Analysis analysis) throws IOException {
		String studyParam = http.param("analysis[study_id]");
		if (studyParam != null) {
			Study study = studies.get(parseInt(studyParam));
			if (study == null || study.profileId != account.id) {
				http.error(404, "No such study.");
				return false;
			}
			analysis.studyId = study.id;
			analysis.updatedAt = new Date();
		}
		return true;
	}

	private Map<String, Object> analysisJson(Analysis analysis) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", analysis.id);
		json.put("title", analysis.title);
		json.put("created_at", iso(analysis.createdAt));
		json.put("updated_at", iso(analysis.updatedAt));
		json.put("image_url", imageUrl(analysis.imageName));
		json.put("processed_image_url", imageUrl(analysis.processedImageName));
		json.put("severity", analysis.severity);
		json.put("advice", RiskAssessment.ADVICE[analysis.severity]);
		json.put("status", "done");
		json.put("study_id", analysis.studyId == null ? null : String.valueOf(analysis.studyId));
		Map<String, Object> report = new LinkedHashMap<String, Object>();
		report.put("original_width", analysis.width);
		report.put("original_height", analysis.height);
		report.put("device_model", analysis.deviceIdentifier);
		json.put("full_report", report);
		return json;
	}

	private String imageUrl(String name) {
		return baseUrl + "/images/" + name;
	}

	// ---------------------------------------------------------------- places

	private void uv(Http http) throws IOException {
		Date day;
		try {
			SimpleDateFormat format = new SimpleDateFormat(SVConstants.UV_DATE_FORMAT);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			day = format.parse(http.param("date"));
		} catch (ParseException | NullPointerException e) {
			http.error(422, "A date is needed as yyyy-MM-dd.");
			return;
		}
		float index = UvModel.index(Double.parseDouble(http.param("lat")), day);
		int band = UvModel.band(index);
		Map<String, Object> uv = new LinkedHashMap<String, Object>();
		uv.put("index", index);
		uv.put("title", UvModel.TITLES[band]);
		uv.put("text", UvModel.TEXTS[band]);
		http.json(200, Collections.singletonMap("uv", uv));
	}

	private void clinicsNearby(Http http) throws IOException {
		double lat = Double.parseDouble(http.param("lat"));
		double lng = Double.parseDouble(http.param("lng"));
		double range = Double.parseDouble(http.param("range"));
		List<Object> near = new ArrayList<Object>();
		for (Map<String, Object> clinic : clinics) {
			if (kilometres(lat, lng, (Double) clinic.get("latitude"), (Double) clinic.get("longitude")) <= range) {
				near.add(clinic);
			}
		}
		http.json(200, near);
	}

	/** Great-circle distance in kilometres. */
	static double kilometres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@SuppressWarnings("unchecked")
	private void doctorsByCity(Http http, String city) throws IOException {
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> doctor : doctors) {
			for (Map<String, Object> address : (List<Map<String, Object>>) doctor.get("addresses")) {
				if (city.equalsIgnoreCase((String) address.get("city"))) {
					found.add(doctor);
					break;
				}
			}
		}
		http.json(200, found);
	}

	// ---------------------------------------------------------------- questions and payments

	private void questionsList(Http http) throws IOException {
		String type = http.param("type");
		int category = parseInt(http.param("category_id"));
		int tag = parseInt(http.param("tag_id"));
		int page = Math.max(1, parseInt(http.param("page")));
		List<Object> matching = new ArrayList<Object>();
		for (Map<String, Object> question : questions) {
			if ((type == null || type.isEmpty() || type.equals(question.get("type")))
					&& (category == 0 || category == ((Double) question.get("category_id")).intValue())
					&& (tag == 0 || tag == ((Double) question.get("tag_id")).intValue())) {
				matching.add(question);
			}
		}
		int from = Math.min(matching.size(), (page - 1) * 10);
		http.json(200, matching.subList(from, Math.min(matching.size(), from + 10)));
	}

	private void question(Http http, int id) throws IOException {
		for (Map<String, Object> question : questions) {
			if (((Double) question.get("id")).intValue() == id) {
				http.json(200, question);
				return;
			}
		}
		http.error(404, "No such question.");
	}

	private void payment(Http http, Account account) throws IOException {
		double amount;
		int months;
		try {
			amount = Double.parseDouble(http.param("payment[amount]"));
			months = Integer.parseInt(http.param("payment[months]"));
		} catch (NumberFormatException | NullPointerException e) {
			http.error(422, "A payment needs an amount and a number of months.");
			return;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar expiry = Calendar.getInstance();
		try {
			if (account.subscriptionExpireAt != null && day.parse(account.subscriptionExpireAt).after(expiry.getTime())) {
				expiry.setTime(day.parse(account.subscriptionExpireAt));
			}
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
		expiry.add(Calendar.MONTH, months);
		account.subscriptionExpireAt = day.format(expiry.getTime());
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("amount", amount);
		answer.put("months", months);
		answer.put("created_at", iso(new Date()));
		answer.put("subscription_expire_at", account.subscriptionExpireAt);
		http.json(201, answer);
	}

	// ---------------------------------------------------------------- helpers

	private static int parseInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String iso(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
