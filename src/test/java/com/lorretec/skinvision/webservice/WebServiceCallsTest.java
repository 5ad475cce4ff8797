package com.lorretec.skinvision.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Doctor;
import com.lorretec.skinvision.data.GoogleProfile;
import com.lorretec.skinvision.data.Question;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisWithStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.CreateStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisForStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchDoctorsByCityCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchGoogleProfileDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchProfileCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchQuestionByIdCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchQuestionsListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.PaymentCallDelegate;
import com.lorretec.skinvision.webservice.delegates.SynchronizeProfilesCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateAnalysisResultCallDelegate;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls of WebServiceManager that no screen makes, each answered by the back end to its delegate. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceCallsTest {

	private WebServiceManager ws;
	/** The delegate method the last call answered with, and its first argument. */
	private String called;
	private Object answer;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		ws = WebServiceManager.getInstance(TestSupport.context());
	}

	/** A delegate of the given type that records which of its methods the answer reached. */
	private <T> T delegate(Class<T> type) {
		called = null;
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			called = method.getName();
			answer = args == null ? null : args[0];
			return null;
		}));
	}

	/** Waits for the answer and returns its argument, failing unless it reached the method named. */
	@SuppressWarnings("unchecked")
	private <T> T await(String method) throws Exception {
		TestSupport.waitFor(() -> called != null);
		assertEquals(String.valueOf(answer), method, called);
		return (T) answer;
	}

	@Test
	public void socialSignUpThenTheGoogleProfileOfItsToken() throws Exception {
		String email = TestSupport.uniqueEmail();
		ws.sendNewSocialUser("google", "g-42", "google-token-" + email, email, Util.generateRegistrationToken(),
				delegate(AuthenticationCallsDelegate.class));
		User user = await("onSuccess");
		assertEquals(email, user.getUser().getEmail());
		assertTrue(TestSupport.token() != null);

		ws.fetchGoogleUserInfo("google-token-" + email, delegate(FetchGoogleProfileDelegate.class));
		GoogleProfile profile = await("onSuccess");
		assertEquals("g-42", profile.getId());
		assertEquals(email, profile.getEmail());

		ws.fetchGoogleUserInfo("unknown-token", delegate(FetchGoogleProfileDelegate.class));
		await("onError");
	}

	@Test
	public void synchronizeProfilesHandsBackTheUsersProfile() throws Exception {
		User user = TestSupport.signUp();
		ws.synchronizeProfiles(TestSupport.token(), delegate(SynchronizeProfilesCallDelegate.class));
		Collection<User> users = await("onSuccess");
		assertEquals(1, users.size());
		User synced = users.iterator().next();
		assertEquals(user.getUserId(), synced.getUserId());
		assertEquals(user.getUser().getEmail(), synced.getUser().getEmail());
	}

	private Study createStudy(String title) throws Exception {
		ws.createStudy(title, 0, TestSupport.token(), delegate(CreateStudyCallDelegate.class));
		return await("onSuccess");
	}

	private List<Analysis> analysesOf(Study study) throws Exception {
		ws.fetchAnalysisForStudy(study.getStudyId(), TestSupport.token(), delegate(FetchAnalysisForStudyCallDelegate.class));
		return new ArrayList<Analysis>(this.<Collection<Analysis>>await("onSuccess"));
	}

	@Test
	public void fetchStudyAnswersTheStudyAndAnErrorForAnUnknownOne() throws Exception {
		TestSupport.signUp();
		Study created = createStudy("Shoulder");
		ws.fetchStudy(created.getStudyId(), TestSupport.token(), delegate(FetchStudyCallDelegate.class));
		Study fetched = await("onSuccess");
		assertEquals(created.getStudyId(), fetched.getStudyId());
		assertEquals("Shoulder", fetched.getTitle());

		ws.fetchStudy(999999, TestSupport.token(), delegate(FetchStudyCallDelegate.class));
		await("onError");
	}

	private String jpegBase64() {
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(230, 190, 160));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	@Test
	public void anAnalysisCreatedInAStudyIsListedInIt() throws Exception {
		TestSupport.signUp();
		Study study = createStudy("Arm");
		ws.createAnalysisWithStudy(study.getStudyId(), "Second look", jpegBase64(), "device-1", "android",
				TestSupport.token(), delegate(CreateAnalysisWithStudyCallDelegate.class));
		assertEquals("OK", await("onSuccess"));

		List<Analysis> analyses = analysesOf(study);
		assertEquals(1, analyses.size());
		assertEquals("Second look", analyses.get(0).getTitle());
		assertEquals(String.valueOf(study.getStudyId()), analyses.get(0).getStudyId());
	}

	@Test
	public void anAnalysisResultFilesTheAnalysisIntoTheStudySent() throws Exception {
		TestSupport.signUp();
		Study first = createStudy("Back");
		Study second = createStudy("Leg");
		ws.createAnalysisWithStudy(first.getStudyId(), "Mole", jpegBase64(), "device-1", "android",
				TestSupport.token(), delegate(CreateAnalysisWithStudyCallDelegate.class));
		await("onSuccess");
		int analysisId = analysesOf(first).get(0).getAnalysisId();

		ws.updateAnalysisResult(analysisId, "result-1", second.getStudyId(), TestSupport.token(),
				delegate(UpdateAnalysisResultCallDelegate.class));
		assertEquals("OK", await("onSuccess"));
		assertTrue(analysesOf(first).isEmpty());
		assertEquals(analysisId, analysesOf(second).get(0).getAnalysisId());
	}

	@Test
	public void doctorsByCityWithTheirAddressesAndNoneElsewhere() throws Exception {
		TestSupport.signUp();
		ws.fetchDoctorsByCity("Rotterdam", TestSupport.token(), delegate(FetchDoctorsByCityCallDelegate.class));
		Doctor[] doctors = await("onSuccess");
		assertEquals(1, doctors.length);
		assertEquals("Jansen", doctors[0].getLast_name());
		assertEquals("Rotterdam", doctors[0].getAddresses().get(1).getCity());
		assertEquals("Coolsingel 5", doctors[0].getAddresses().get(1).getStreet());

		ws.fetchDoctorsByCity("Amsterdam", TestSupport.token(), delegate(FetchDoctorsByCityCallDelegate.class));
		assertEquals(2, this.<Doctor[]>await("onSuccess").length);

		ws.fetchDoctorsByCity("Berlin", TestSupport.token(), delegate(FetchDoctorsByCityCallDelegate.class));
		assertEquals(0, this.<Doctor[]>await("onSuccess").length);
	}

	@Test
	public void questionsListPagesByTenAndFilters() throws Exception {
		TestSupport.signUp();
		ws.fetchQuestionsList("public", 0, 0, 1, TestSupport.token(), delegate(FetchQuestionsListCallDelegate.class));
		assertEquals(10, this.<Question[]>await("onSuccess").length);
		ws.fetchQuestionsList("public", 0, 0, 2, TestSupport.token(), delegate(FetchQuestionsListCallDelegate.class));
		Question[] second = await("onSuccess");
		assertEquals(8, second.length);
		assertEquals("public", second[0].getType());

		ws.fetchQuestionsList("public", 2, 3, 1, TestSupport.token(), delegate(FetchQuestionsListCallDelegate.class));
		Question[] filtered = await("onSuccess");
		assertEquals(3, filtered.length);
		for (Question q : filtered) {
			assertEquals(2, q.getCategoryId());
			assertEquals(3, q.getTagId());
		}
	}

	@Test
	public void questionByIdAndAnErrorForAnUnknownId() throws Exception {
		TestSupport.signUp();
		ws.fetchQuestionById(1, TestSupport.token(), delegate(FetchQuestionByIdCallDelegate.class));
		Question question = await("onSuccess");
		assertEquals(1, question.getId());
		assertEquals("How often should I check a mole that has not changed?", question.getTitle());

		ws.fetchQuestionById(999, TestSupport.token(), delegate(FetchQuestionByIdCallDelegate.class));
		await("onError");
	}

	@Test
	public void paymentMovesTheSubscriptionOnButMakesNobodyPaid() throws Exception {
		User user = TestSupport.signUp();
		ws.paymentDone(4.99, 12, TestSupport.token(), delegate(PaymentCallDelegate.class));
		assertEquals("OK", await("onSuccess"));

		ws.fetchProfile(user.getUserId(), TestSupport.token(), delegate(FetchProfileCallDelegate.class));
		User profile = await("onSuccess");
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.MONTH, 12);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(expected.getTime()), profile.getSubscription_expire_at());
		assertNotEquals("light", profile.getRole().toLowerCase());
		assertFalse(Util.isAppPaid(TestSupport.context()));
	}
}
