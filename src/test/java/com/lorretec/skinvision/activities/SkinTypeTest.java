/*
 * Tests the learn-more menu, the eight-question skin-type quiz and the screen that shows its
 * result. The quiz saves its total in shared preferences under "skin_type_quiz_result", and the
 * learn-more item opens either the quiz or the result depending on whether that key is set. The
 * result screen turns the total into a type from 1 to 6 and picks the text, picture and advice for
 * that type by index.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Learn more, the skin-type quiz and its result. */
@RunWith(RobolectricTestRunner.class)
public class SkinTypeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	/**
	 * Clicks the view and returns the class name of the activity the click started; if none was
	 * started, getNextStartedActivity gives null and the call fails.
	 */
	private static String opened(Activity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static int check(ListView list, int row) {
		// The checkmark is the first child of a row's LinearLayout; only rows laid out as children
		// of the list can be read this way.
		ImageView image = (ImageView) ((LinearLayout) list.getChildAt(row)).getChildAt(0);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void learnMoreOpensPrivacyUvAndTheQuizOrItsStoredResult() {
		LearnMoreActivity activity = Robolectric.buildActivity(LearnMoreActivity.class).setup().visible().get();
		assertEquals(PrivacyActivity.class.getName(), opened(activity, R.id.bottomLeftButton));
		assertEquals(UvExposureActivity.class.getName(), opened(activity, R.id.learnMoreTrackLayout));
		// With no stored result, the understand item opens the quiz.
		assertEquals(SkinTypeQuizActivity.class.getName(), opened(activity, R.id.learnMoreUnderstandLayout));

		// a total of 0 (skin type I) is a kept result too
		Util.getSharedPreferences(activity).edit().putInt("skin_type_quiz_result", 0).commit();
		assertEquals(SkinTypeActivity.class.getName(), opened(activity, R.id.learnMoreUnderstandLayout));
	}

	@Test
	public void aFullQuizStoresTheTotalAndShowsItsSkinType() {
		SkinTypeQuizActivity quiz = Robolectric.buildActivity(SkinTypeQuizActivity.class).setup().visible().get();
		ListView list = quiz.findViewById(R.id.skinQuizAnswersList);
		Button next = quiz.findViewById(R.id.bottomRightButton);
		TextView question = quiz.findViewById(R.id.skinQuizQuestionTxt);
		// One row index per question; the stored total expected below, 22, is their sum
		// 0+1+2+3+4+4+4+4.
		int[] picks = { 0, 1, 2, 3, 4, 4, 4, 4 };
		String previous = null;
		for (int i = 0; i < picks.length; i++) {
			// Lets the question and answers for this step be drawn before they are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Question " + (i + 1) + " of 8", ((TextView) quiz.findViewById(R.id.skinQuizProgressTxt)).getText().toString());
			assertEquals(i + 1, ((ProgressBar) quiz.findViewById(R.id.skinQuizProgressBar)).getProgress());
			// Each question's text must differ from the one before, which shows that Next moved
			// on.
			assertFalse(question.getText().toString().equals(previous));
			previous = question.getText().toString();
			assertEquals(5, list.getChildCount());
			for (int row = 0; row < 5; row++) {
				assertEquals(R.drawable.ic_checkmark_off, check(list, row));
			}
			assertFalse("Next waits for an answer", next.isEnabled());

			list.performItemClick(list.getChildAt(picks[i]), picks[i], picks[i]);
			assertTrue(next.isEnabled());
			assertEquals(R.drawable.ic_checkmark_on, check(list, picks[i]));
			// (picks[i] + 1) % 5 is another row, wrapping from 4 back to 0, to show that only the
			// tapped row is checked.
			assertEquals(R.drawable.ic_checkmark_off, check(list, (picks[i] + 1) % 5));
			next.performClick();
		}

		assertEquals(22, Util.getSharedPreferences(quiz).getInt("skin_type_quiz_result", -1));
		Intent result = shadowOf(quiz).getNextStartedActivity();
		assertEquals(SkinTypeActivity.class.getName(), result.getComponent().getClassName());

		SkinTypeActivity skinType = Robolectric.buildActivity(SkinTypeActivity.class, result).setup().visible().get();
		// A total of 22 lies in the band of type 4, so the description is diagnostics entry 3.
		assertEquals(skinType.getResources().getStringArray(R.array.skinTypeDiagnostics)[3],
				((TextView) skinType.findViewById(R.id.skinTypeDescription)).getText().toString());
		assertEquals("Done", ((Button) skinType.findViewById(R.id.bottomRightButton)).getText().toString());
		assertEquals(MainActivity.class.getName(), opened(skinType, R.id.bottomRightButton));
	}

	@Test
	@Config(fontScale = 2f)
	public void withTheLargestTextATappedAnswerIsCheckedThoughNotAllFit() {
		SkinTypeQuizActivity quiz = Robolectric.buildActivity(SkinTypeQuizActivity.class).setup().visible().get();
		ListView list = quiz.findViewById(R.id.skinQuizAnswersList);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(R.drawable.ic_checkmark_on, check(list, 1));
		assertEquals(R.drawable.ic_checkmark_off, check(list, 0));
	}

	@Test
	public void theResultShowsTheTypeOfItsBandAndOffersARetake() {
		// Pairs of total and expected type, taken at band edges: 0 to 6 give type 1, 7 to 12 type
		// 2, 13 to 18 type 3, 19 type 4, 25 to 30 type 5 and 31 type 6. For example, total 13
		// gives type 3, so diagnostics[2] and ic_skin_type_1 + 2.
		int[][] totalsAndTypes = { { 0, 1 }, { 6, 1 }, { 7, 2 }, { 12, 2 }, { 13, 3 }, { 18, 3 }, { 19, 4 }, { 25, 5 }, { 30, 5 }, { 31, 6 } };
		String[] diagnostics = TestSupport.context().getResources().getStringArray(R.array.skinTypeDiagnostics);
		String[] advice = TestSupport.context().getResources().getStringArray(R.array.skinTypeAdvises);
		for (int[] totalAndType : totalsAndTypes) {
			// The total is stored before each build, because the result screen reads it when
			// created.
			Util.getSharedPreferences(TestSupport.context()).edit().putInt("skin_type_quiz_result", totalAndType[0]).commit();
			SkinTypeActivity activity = Robolectric.buildActivity(SkinTypeActivity.class).setup().visible().get();
			int type = totalAndType[1];
			String total = "total " + totalAndType[0];
			assertEquals(total, diagnostics[type - 1], ((TextView) activity.findViewById(R.id.skinTypeDescription)).getText().toString());
			// The expected picture is an offset from ic_skin_type_1, so the six drawable ids must
			// be consecutive.
			assertEquals(total, R.drawable.ic_skin_type_1 + type - 1,
					shadowOf(((ImageView) activity.findViewById(R.id.skinTypeImg)).getDrawable()).getCreatedFromResId());
			assertEquals(total, android.text.Html.fromHtml(advice[type - 1]).toString(),
					((TextView) activity.findViewById(R.id.skinTypePreventionsTV)).getText().toString());
			// Only type 6 is checked for the retake button, which leads back to the quiz.
			if (type == 6) {
				assertEquals("Retake test", ((Button) activity.findViewById(R.id.bottomRightButton)).getText().toString());
				assertEquals(SkinTypeQuizActivity.class.getName(), opened(activity, R.id.bottomRightButton));
			}
		}
	}
}
