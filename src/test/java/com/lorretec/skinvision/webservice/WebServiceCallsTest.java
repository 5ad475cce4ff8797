/*
 * Calls WebServiceManager methods directly against the back end, without any screen in between.
 * TestSupport.call hands each method a delegate and returns its success value, or fails with an
 * AssertionError whose message starts with the name of the callback that was heard. assertRefused
 * relies on that message to tell an onError apart from any other failure. Each test starts from a
 * fresh app and, where calls need a token, a new sign-up.
 */
package com.lorretec.skinvision.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.camera.ShadowPhotoCamera;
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
import com.lorretec.skinvision.webservice.delegates.FetchQuestionByIdCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchQuestionsListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.SynchronizeProfilesCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateAnalysisResultCallDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls of WebServiceManager that no screen makes, each answered by the back end to its delegate. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceCallsTest {

	/**
	 * Singleton manager, taken after freshApp for the context of this test.
	 */
	private WebServiceManager ws;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		ws = WebServiceManager.getInstance(TestSupport.context());
	}

	/** Makes a call that the back end refuses: its delegate hears onError. */
	private static <D> void assertRefused(Class<D> delegateType, Consumer<D> call) {
		AssertionError answer = assertThrows(AssertionError.class, () -> TestSupport.call(delegateType, call));
		// The message is also passed as the failure text, so a different callback shows up in the
		// report.
		assertTrue(answer.getMessage(), answer.getMessage().startsWith("onError"));
	}

	@Test
	public void socialSignUpThenTheGoogleProfileOfItsToken() throws Exception {
		String email = TestSupport.uniqueEmail();
		// Signs up through the social route with provider "google", id "g-42" and a token built
		// from the email; the back end then answers that token with the same id and email.
		User user = TestSupport.call(AuthenticationCallsDelegate.class, d -> ws.sendNewSocialUser("google", "g-42",
				"google-token-" + email, email, Util.generateRegistrationToken(), d));
		assertEquals(email, user.getUser().getEmail());
		// The sign-up leaves a token stored for later calls.
		assertTrue(TestSupport.token() != null);

		GoogleProfile profile = TestSupport.call(FetchGoogleProfileDelegate.class, d -> ws.fetchGoogleUserInfo("google-token-" + email, d));
		assertEquals("g-42", profile.getId());
		assertEquals(email, profile.getEmail());

		// A token the back end never saw is refused through onError.
		assertRefused(FetchGoogleProfileDelegate.class, d -> ws.fetchGoogleUserInfo("unknown-token", d));
	}

	@Test
	public void synchronizeProfilesHandsBackTheUsersProfile() throws Exception {
		User user = TestSupport.signUp();
		Collection<User> users = TestSupport.call(SynchronizeProfilesCallDelegate.class, d -> ws.synchronizeProfiles(TestSupport.token(), d));
		// A new user has exactly one profile, the one just made.
		assertEquals(1, users.size());
		User synced = users.iterator().next();
		assertEquals(user.getUserId(), synced.getUserId());
		assertEquals(user.getUser().getEmail(), synced.getUser().getEmail());
	}

	private Study createStudy(String title) throws Exception {
		// Passes 0 as the analysis id; studies made this way hold no analyses, as the later count
		// of one shows.
		return TestSupport.call(CreateStudyCallDelegate.class, d -> ws.createStudy(title, 0, TestSupport.token(), d));
	}

	private List<Analysis> analysesOf(Study study) throws Exception {
		// The explicit type arguments fix the call's result as Collection<Analysis> before it is
		// copied into a list.
		return new ArrayList<Analysis>(TestSupport.<FetchAnalysisForStudyCallDelegate, Collection<Analysis>>call(
				FetchAnalysisForStudyCallDelegate.class, d -> ws.fetchAnalysisForStudy(study.getStudyId(), TestSupport.token(), d)));
	}

	@Test
	public void fetchStudyAnswersTheStudyAndAnErrorForAnUnknownOne() throws Exception {
		TestSupport.signUp();
		Study created = createStudy("Shoulder");
		Study fetched = TestSupport.call(FetchStudyCallDelegate.class, d -> ws.fetchStudy(created.getStudyId(), TestSupport.token(), d));
		assertEquals(created.getStudyId(), fetched.getStudyId());
		assertEquals("Shoulder", fetched.getTitle());

		// 999999 is an id no study here has, so the back end refuses it.
		assertRefused(FetchStudyCallDelegate.class, d -> ws.fetchStudy(999999, TestSupport.token(), d));
	}

	@Test
	public void anAnalysisCreatedInAStudyIsListedThereUntilItsResultFilesItIntoAnother() throws Exception {
		TestSupport.signUp();
		Study first = createStudy("Back");
		Study second = createStudy("Leg");
		// A 40 by 40 JPEG frame from ShadowPhotoCamera, Base64-encoded, serves as the picture of
		// the new analysis.
		String picture = Base64.encodeToString(ShadowPhotoCamera.frameJpeg(40, 40, 4), Base64.DEFAULT);
		assertEquals("OK", TestSupport.call(CreateAnalysisWithStudyCallDelegate.class, d -> ws.createAnalysisWithStudy(
				first.getStudyId(), "Second look", picture, "device-1", "android", TestSupport.token(), d)));
		List<Analysis> analyses = analysesOf(first);
		assertEquals(1, analyses.size());
		assertEquals("Second look", analyses.get(0).getTitle());
		// The analysis carries its study id as a string, hence the String.valueOf.
		assertEquals(String.valueOf(first.getStudyId()), analyses.get(0).getStudyId());
		int analysisId = analyses.get(0).getAnalysisId();

		// Updating the result with the second study's id moves the analysis there, leaving the
		// first study empty.
		assertEquals("OK", TestSupport.call(UpdateAnalysisResultCallDelegate.class,
				d -> ws.updateAnalysisResult(analysisId, "result-1", second.getStudyId(), TestSupport.token(), d)));
		assertTrue(analysesOf(first).isEmpty());
		assertEquals(analysisId, analysesOf(second).get(0).getAnalysisId());
	}

	@Test
	public void doctorsByCityWithTheirAddressesAndNoneElsewhere() throws Exception {
		TestSupport.signUp();
		Doctor[] doctors = TestSupport.call(FetchDoctorsByCityCallDelegate.class, d -> ws.fetchDoctorsByCity("Rotterdam", TestSupport.token(), d));
		assertEquals(1, doctors.length);
		assertEquals("Jansen", doctors[0].getLast_name());
		// The single doctor has at least two addresses, and the one at index 1 is in the queried
		// city.
		assertEquals("Rotterdam", doctors[0].getAddresses().get(1).getCity());
		assertEquals("Coolsingel 5", doctors[0].getAddresses().get(1).getStreet());

		assertEquals(2, TestSupport.<FetchDoctorsByCityCallDelegate, Doctor[]>call(FetchDoctorsByCityCallDelegate.class,
				d -> ws.fetchDoctorsByCity("Amsterdam", TestSupport.token(), d)).length);
		// A city without doctors gives an empty array through success, not onError.
		assertEquals(0, TestSupport.<FetchDoctorsByCityCallDelegate, Doctor[]>call(FetchDoctorsByCityCallDelegate.class,
				d -> ws.fetchDoctorsByCity("Berlin", TestSupport.token(), d)).length);
	}

	@Test
	public void questionsListFiltersByTypeCategoryAndTag() throws Exception {
		TestSupport.signUp();
		Question[] filtered = TestSupport.call(FetchQuestionsListCallDelegate.class,
				d -> ws.fetchQuestionsList("public", 2, 3, 1, TestSupport.token(), d));
		assertEquals(3, filtered.length);
		for (Question q : filtered) {
			assertEquals("public", q.getType());
			assertEquals(2, q.getCategoryId());
			assertEquals(3, q.getTagId());
		}
	}

	@Test
	public void questionByIdAndAnErrorForAnUnknownId() throws Exception {
		TestSupport.signUp();
		Question question = TestSupport.call(FetchQuestionByIdCallDelegate.class, d -> ws.fetchQuestionById(1, TestSupport.token(), d));
		assertEquals(1, question.getId());
		assertEquals("How often should I check a mole that has not changed?", question.getTitle());

		// An unknown question id is refused through onError.
		assertRefused(FetchQuestionByIdCallDelegate.class, d -> ws.fetchQuestionById(999, TestSupport.token(), d));
	}
}
