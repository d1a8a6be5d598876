/*
 * Shows a parental gate that asks for the sum of two random numbers, offered among four shuffled
 * choices. A right answer flips the lock flag in a private SharedPreferences file, and the
 * feedback button then reads Close. A wrong answer shows Try again, which asks a fresh question.
 * Each answer reaches the listener through onInputPass, and every dismissal reaches onCloseDialog.
 * Opening runs through openDialog into the overridden show, which pops the card in from the given
 * point; closeDialog pops it out and dismisses only when that animation ends.
 */
package com.dorlebex.sdk.api.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belritia.dogsim.R;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The parental lock: an arithmetic question with four answers. A right answer switches the lock and
 * persists it; a wrong one changes nothing.
 */
public class ParentalLockDialog extends BaseDialog {

    /**
     * The file and key that hold the lock state; reads default to false, so the lock is off until
     * the first right answer.
     */
    private static final String PREFERENCES_NAME = "dorlebex_parental_lock";
    private static final String PARENTAL_LOCK_ACTIVE_KEY = "is_parental_lock_active";

    private final Random mRandom = new Random();
    private final IOnParentalDialogListener mListener;
    /**
     * Pixel point {x, y} that the pop animations grow from and shrink back to.
     */
    private final int[] mPopLocation;
    private View mAnimatableView;
    /**
     * Sum for the current question; each askQuestion call replaces it.
     */
    private int mRightAnswer;
    /**
     * Result of the last answer; it decides whether the feedback button closes the dialog or asks
     * again.
     */
    private boolean mIsPassed;

    /**
     * Opens the dialog, popping in from the screen point at the fractions x, y (0 to 1) of the
     * screen. Every caller passes false for the flag, and the dialog doesn't read it.
     */
    public static void startParentalDialog(Context context, boolean flag, float x, float y,
                                           IOnParentalDialogListener listener) {
        new ParentalLockDialog(context, x, y, listener).openDialog();
    }

    public static boolean isParentalLockActive(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(PARENTAL_LOCK_ACTIVE_KEY, false);
    }

    private ParentalLockDialog(Context context, float x, float y, IOnParentalDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mListener = listener;
        // Each fraction is multiplied by the size ScreenUtils gives for true and for false; e.g. x
        // 0.5 with a size of 1080 gives pixel 540.
        mPopLocation = new int[]{(int) (x * ScreenUtils.getScreenSize(context, true)),
                (int) (y * ScreenUtils.getScreenSize(context, false))};

        setContentView(ParentalLockLayoutGenerator.generateParentalLockView(context,
                ScreenUtils.getScreenSize(context, false)));
        // The view that the pop animations scale and fade; it is looked up here so that show and
        // closeDialog can use it.
        mAnimatableView = findViewById(ParentalLockLayoutGenerator.ANIMATABLE_VIEW);

        DorlebexCardView card = findViewById(ParentalLockLayoutGenerator.PARENTAL_CARDVIEW_ID);
        card.setCardBackgroundColor(Color.parseColor("#1E3A5F"));
        card.setRadius(Utils.dpTOpx(context, 8));
        ((TextView) findViewById(ParentalLockLayoutGenerator.PARENTAL_DIALOG_TITLE_ID))
                .setText(R.string.parental_lock_title);
        ((TextView) findViewById(ParentalLockLayoutGenerator.PARENTAL_LOCK_DIALOG_MESSAGE_TEXTVIEW_ID))
                .setText(R.string.parental_lock_message);

        findViewById(ParentalLockLayoutGenerator.EXIT_BUTTON_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        int[] answerIds = {ParentalLockLayoutGenerator.ANSWER_1_TEXT_VIEW_ID, ParentalLockLayoutGenerator.ANSWER_2_TEXT_VIEW_ID,
                ParentalLockLayoutGenerator.ANSWER_3_TEXT_VIEW_ID, ParentalLockLayoutGenerator.ANSWER_4_TEXT_VIEW_ID};
        for (int answerId : answerIds) {
            findViewById(answerId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped choice's own text is the number that gets compared, so
                    // askQuestion must keep these texts plain integers.
                    onAnswer(Integer.parseInt(((TextView) v).getText().toString()));
                }
            });
        }
        findViewById(ParentalLockLayoutGenerator.FEEDBACK_ACTION_TEXT_VIEW_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a right answer the button closes; after a wrong one it asks a new question
                // rather than the old one again.
                if (mIsPassed) {
                    closeDialog();
                } else {
                    askQuestion(answerIds);
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal: the exit button, Close after a right answer, or any other
                // dismiss.
                mListener.onCloseDialog();
            }
        });
        askQuestion(answerIds);
    }

    private void askQuestion(int[] answerIds) {
        // Each term is 10 to 49, so the sum is 20 to 98; e.g. 23 and 41 give 64.
        int first = 10 + mRandom.nextInt(40);
        int second = 10 + mRandom.nextInt(40);
        mRightAnswer = first + second;
        ((TextView) findViewById(ParentalLockLayoutGenerator.EQUATION_TEXT_VIEW_ID)).setText(first + " + " + second + " = ?");

        ArrayList<Integer> answers = new ArrayList<>();
        answers.add(mRightAnswer);
        while (answers.size() < answerIds.length) {
            // Wrong choices lie within 10 of the sum; e.g. for 64 they come from 54 to 74. An
            // offset of 0 hits the sum already in the list and is skipped. Duplicates are rejected
            // too, and with 20 other candidates the loop soon finds the 3 it needs.
            int wrongAnswer = mRightAnswer + mRandom.nextInt(21) - 10;
            if (!answers.contains(wrongAnswer)) {
                answers.add(wrongAnswer);
            }
        }
        // Shuffled so that the right answer's slot changes from question to question.
        Collections.shuffle(answers, mRandom);
        for (int i = 0; i < answerIds.length; i++) {
            ((TextView) findViewById(answerIds[i])).setText(String.valueOf(answers.get(i)));
        }
        // Returns the dialog to question mode and hides any earlier feedback.
        showFeedback(false);
    }

    private void onAnswer(int answer) {
        mIsPassed = answer == mRightAnswer;
        int feedback = R.string.parental_lock_wrong_answer;
        if (mIsPassed) {
            // A right answer toggles the stored state: on turns off, and off turns on.
            boolean isActive = !isParentalLockActive(getContext());
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new value for the next isParentalLockActive call.
            getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(PARENTAL_LOCK_ACTIVE_KEY, isActive).apply();
            feedback = isActive ? R.string.parental_lock_now_on : R.string.parental_lock_now_off;
        }
        ((TextView) findViewById(ParentalLockLayoutGenerator.FEEDBACK_MESSAGE_TEXT_VIEW_ID)).setText(feedback);
        ((TextView) findViewById(ParentalLockLayoutGenerator.FEEDBACK_ACTION_TEXT_VIEW_ID))
                .setText(mIsPassed ? R.string.parental_lock_close : R.string.parental_lock_try_again);
        showFeedback(true);
        // Called after the feedback is shown, for both right and wrong answers.
        mListener.onInputPass(mIsPassed);
    }

    private void showFeedback(boolean isFeedbackShown) {
        // INVISIBLE rather than GONE, so both containers keep their space and the layout does not
        // shift between question and feedback.
        findViewById(ParentalLockLayoutGenerator.EQUATION_VIEW_CONTAINER_ID)
                .setVisibility(isFeedbackShown ? View.INVISIBLE : View.VISIBLE);
        findViewById(ParentalLockLayoutGenerator.FEEDBACK_MESSAGE_CONTAINER_ID)
                .setVisibility(isFeedbackShown ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void show() {
        // Reached from openDialog, whose guard turns this call into the plain Dialog show instead
        // of coming back here.
        super.openDialog();
        // The adapter is empty, so nothing waits for the pop-in to finish.
        GenAnimator.playPopInFromRightTop(mAnimatableView, mPopLocation, new AnimatorListenerAdapter() {
        });
    }

    /**
     * Pops back out to where the dialog came from, then dismisses it.
     */
    @Override
    public void closeDialog() {
        // Dismissal waits for the pop-out to end, so onCloseDialog comes after the animation.
        GenAnimator.playPopOutToRightTop(mAnimatableView, mPopLocation, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The qualified super call reaches BaseDialog; calling closeDialog here would
                // start the pop-out again.
                ParentalLockDialog.super.closeDialog();
            }
        });
    }

    /**
     * onInputPass fires after every answer with whether it was right; onCloseDialog fires when the
     * dialog is dismissed.
     */
    public interface IOnParentalDialogListener {
        void onCloseDialog();

        void onInputPass(boolean isPassed);
    }
}
