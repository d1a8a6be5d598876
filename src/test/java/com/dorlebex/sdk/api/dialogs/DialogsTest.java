/*
 * Robolectric tests of the SDK's dialogs. They open the about dialog, close it through its X, and
 * check its card height on a wide tablet. They also drive the parental-lock dialog, whose
 * arithmetic question toggles the lock on a right answer and reports every answer or close to a
 * listener. Helpers run the main looper, search view trees by predicate, and pick a right or wrong
 * answer by solving the equation shown.
 */
package com.dorlebex.sdk.api.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener calls in the order they came, as "close" or "pass <result>". The parental-lock
     * tests compare this list whole.
     */
    private final List<String> reports = new ArrayList<>();
    private final ParentalLockDialog.IOnParentalDialogListener listener = new ParentalLockDialog.IOnParentalDialogListener() {
        @Override
        public void onCloseDialog() {
            reports.add("close");
        }

        @Override
        public void onInputPass(boolean isPassed) {
            reports.add("pass " + isPassed);
        }
    };

    /**
     * Advances the main looper's clock by one second and runs the tasks due in that time. This
     * lets posted show and dismiss work, and short delays, finish before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The first view in the tree that matches, or null.
     */
    private static View find(View view, Predicate<View> match) {
        // Depth-first and pre-order: a view is tested before its children, and children in index
        // order, so the first match in that order is returned.
        if (match.test(view)) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
        // its result rests only on the test above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aboutOpensAndItsXDismissesIt() {
        AboutDorlebexDialog about = new AboutDorlebexDialog(activity, new int[]{100, 100});
        about.openDialog();
        idle();
        assertTrue(about.isShowing());

        // The close control has no id here, so it is found by its XViewDrawable inside an
        // ImageView. If no such view exists, find returns null and the click throws.
        find(about.getWindow().getDecorView(),
                view -> view instanceof ImageView && ((ImageView) view).getDrawable() instanceof XViewDrawable).performClick();
        idle();
        assertFalse(about.isShowing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void aboutFitsAWideTabletScreen() {
        AboutDorlebexDialog about = new AboutDorlebexDialog(activity, new int[]{100, 100});
        about.openDialog();
        idle();
        // The card's layout height must not exceed what ScreenUtils.getScreenSize gives for the
        // activity with false. MATCH_PARENT and WRAP_CONTENT are negative constants, so they pass
        // this check as well.
        assertTrue(find(about.getWindow().getDecorView(), view -> view instanceof DorlebexCardView).getLayoutParams().height <= ScreenUtils.getScreenSize(activity, false));
    }

    private Dialog openParentalLock() {
        // The dialog is taken from ShadowDialog.getLatestDialog after idling, so it is whichever
        // dialog was shown most recently.
        ParentalLockDialog.startParentalDialog(activity, false, 0.5f, 0.5f, listener);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static TextView answer(Dialog dialog, boolean isRight) {
        // Reads the equation as space-separated tokens, with the operands at index 0 and 2, so "3
        // + 4" gives "7". It then returns the first of the four answer views whose text equals
        // that sum (isRight) or differs from it (not isRight).
        String[] equation = ((TextView) dialog.findViewById(ParentalLockLayoutGenerator.EQUATION_TEXT_VIEW_ID))
                .getText().toString().split(" ");
        String right = String.valueOf(Integer.parseInt(equation[0]) + Integer.parseInt(equation[2]));
        int[] ids = {ParentalLockLayoutGenerator.ANSWER_1_TEXT_VIEW_ID, ParentalLockLayoutGenerator.ANSWER_2_TEXT_VIEW_ID,
                ParentalLockLayoutGenerator.ANSWER_3_TEXT_VIEW_ID, ParentalLockLayoutGenerator.ANSWER_4_TEXT_VIEW_ID};
        for (int id : ids) {
            TextView answer = dialog.findViewById(id);
            // Comparing equals(right) with isRight picks either kind of answer with one test.
            if (answer.getText().toString().equals(right) == isRight) {
                return answer;
            }
        }
        // Reached when no view of the wanted kind exists, for example when a wrong answer is asked
        // for and all four show the sum.
        throw new AssertionError("no such answer");
    }

    @Test
    public void rightAnswerSwitchesTheLockAndWrongOneLeavesIt() {
        // The lock is read from the activity and must start off in a fresh test.
        assertFalse(ParentalLockDialog.isParentalLockActive(activity));
        Dialog dialog = openParentalLock();
        assertTrue(dialog.isShowing());

        // A right answer turns the lock on and swaps the equation for the feedback message. The
        // equation is made INVISIBLE rather than GONE, so it keeps its space.
        answer(dialog, true).performClick();
        assertTrue(ParentalLockDialog.isParentalLockActive(activity));
        assertEquals(View.VISIBLE, dialog.findViewById(ParentalLockLayoutGenerator.FEEDBACK_MESSAGE_CONTAINER_ID).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(ParentalLockLayoutGenerator.EQUATION_VIEW_CONTAINER_ID).getVisibility());

        // Each round opens a new dialog. The wrong answer leaves the lock on, and the third
        // answer, a right one, turns it off, so a right answer toggles the lock.
        dialog = openParentalLock();
        answer(dialog, false).performClick();
        assertTrue(ParentalLockDialog.isParentalLockActive(activity));

        dialog = openParentalLock();
        answer(dialog, true).performClick();
        assertFalse(ParentalLockDialog.isParentalLockActive(activity));
        // Every answer is reported with its result, and answering reports no close.
        assertEquals(List.of("pass true", "pass false", "pass true"), reports);
    }

    @Test
    public void xClosesTheParentalLockAndReportsIt() {
        Dialog dialog = openParentalLock();
        // The exit button dismisses the dialog once the looper runs, and the listener hears only
        // "close", never a pass result.
        dialog.findViewById(ParentalLockLayoutGenerator.EXIT_BUTTON_ID).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("close"), reports);
    }
}
