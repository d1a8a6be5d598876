/*
 * Builds in code the whole view tree of a parental-lock dialog: a tinted full-screen root holding
 * a card with a close button, a title row, a separator line, a message, and a panel with an
 * equation row above four circular answer slots. A feedback overlay sits in the same area as that
 * panel and starts invisible. Each view that other code must reach gets a freshly generated id,
 * stored in a static field of this class, so the ids match only the most recently built tree and
 * every call replaces them. Close-button and circle sizes scale with the screen height passed in,
 * while margins and text sizes use dp and sp. No text, images or click listeners are set here;
 * they are left to whoever holds the returned view and the stored ids.
 */
package com.dorlebex.sdk.api.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.CloseButtonView;

/**
 * Package-private holder of one static factory method and the ids it produces, so only code in
 * this package can read the ids.
 */
class ParentalLockLayoutGenerator {
    /**
     * Each id field stays 0 until the first call to generateParentalLockView and is overwritten by
     * every later call, so it always refers to views of the latest tree.
     */
    static int EXIT_BUTTON_ID;
    static int ANIMATABLE_VIEW;
    static int PARENTAL_CARDVIEW_ID;
    static int INNER_VIEW_CONTAINER_ID;
    static int EQUATION_VIEW_CONTAINER_ID;
    static int EQUATION_TEXT_VIEW_ID;
    static int ANSWER_1_TEXT_VIEW_ID;
    static int ANSWER_2_TEXT_VIEW_ID;
    static int ANSWER_3_TEXT_VIEW_ID;
    static int ANSWER_4_TEXT_VIEW_ID;
    static int FEEDBACK_MESSAGE_CONTAINER_ID;
    static int FEEDBACK_MESSAGE_TEXT_VIEW_ID;
    static int FEEDBACK_ACTION_TEXT_VIEW_ID;
    static int PARENTAL_DIALOG_TITLE_ID;
    static int PARENTAL_LOCK_DIALOG_MESSAGE_TEXTVIEW_ID;

    /**
     * Returns the root RelativeLayout. screenHeight is divided directly into the close-button and
     * circle sizes, the circle size being applied as a pixel layout size: 1920 gives a close
     * button of 112 (1920 / 17, integer division) and circles of 384 px (1920 / 5).
     */
    public static View generateParentalLockView(Context context, int screenHeight) {
        RelativeLayout parentalLockContainer = new RelativeLayout(context);

        parentalLockContainer.setBackgroundColor(Color.parseColor("#50000000"));

        // CENTER_IN_PARENT with full width and wrapped height places the card frame in the
        // vertical middle of the tinted root.
        RelativeLayout.LayoutParams parentalLockContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentalLockContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The card is wrapped in this FrameLayout so the card and its margins form one unit; its
        // id goes into ANIMATABLE_VIEW.
        FrameLayout animatableView = new FrameLayout(context);
        ANIMATABLE_VIEW = Utils.generateViewId();
        animatableView.setId(ANIMATABLE_VIEW);
        parentalLockContainer.addView(animatableView, parentalLockContainerParams);

        DorlebexCardView dorlebexCardView = new DorlebexCardView(context);
        PARENTAL_CARDVIEW_ID = Utils.generateViewId();
        dorlebexCardView.setId(PARENTAL_CARDVIEW_ID);

        // A 10 dp margin on all four sides keeps the card's edges away from the frame's edges.
        int margins = Utils.dpTOpx(context, 10);
        FrameLayout.LayoutParams cardViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardViewLayoutParams.setMargins(margins, margins, margins, margins);
        animatableView.addView(dorlebexCardView, cardViewLayoutParams);

        // A RelativeLayout is used here so the close button can overlap the top-right of the
        // vertical content column instead of taking a row of its own.
        RelativeLayout innerPL = new RelativeLayout(context);
        FrameLayout.LayoutParams relativeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dorlebexCardView.addView(innerPL, relativeLayoutParams);

        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerPL.addView(linearLayout, linearLayoutParams);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Integer division, so the result is truncated; the same value is used for the button's
        // width and height, keeping it square.
        final int exitButtonDimension = screenHeight / 17;
        CloseButtonView closeButtonView = new CloseButtonView(context, exitButtonDimension, exitButtonDimension, Color.parseColor("#ffffff"));
        EXIT_BUTTON_ID = Utils.generateViewId();
        closeButtonView.setId(EXIT_BUTTON_ID);

        RelativeLayout.LayoutParams exitButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button is pinned to the card's right edge, and because it is added after the column,
        // RelativeLayout draws it on top of the column.
        exitButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        exitButtonLayoutParams.setMargins(0, Utils.dpTOpx(context, 5), Utils.dpTOpx(context, 5), 0);
        innerPL.addView(closeButtonView, exitButtonLayoutParams);

        LinearLayout titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // No image is set on the icon here, so with WRAP_CONTENT it takes no space until a
        // drawable is assigned.
        ImageView titleIcon = new ImageView(context);
        LinearLayout.LayoutParams titleIconLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleLayout.addView(titleIcon, titleIconLayoutParams);

        TextView titleTextView = new TextView(context);

        PARENTAL_DIALOG_TITLE_ID = Utils.generateViewId();
        titleTextView.setId(PARENTAL_DIALOG_TITLE_ID);
        LinearLayout.LayoutParams titleLayoutTVLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Setting both max and min lines to 2 fixes the title at two lines tall, so a short title
        // does not move the content below it.
        titleTextView.setMaxLines(2);
        titleTextView.setMinLines(2);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // The 10 dp left margin separates the title text from the icon.
        titleLayoutTVLayoutParams.setMargins(Utils.dpTOpx(context, 10), 0, 0, 0);
        titleLayout.addView(titleTextView, titleLayoutTVLayoutParams);

        linearLayout.addView(titleLayout, titleLayoutParams);

        View separatorView = new View(context);
        separatorView.setBackgroundColor(Color.parseColor("#86e6fc"));
        // A 1 dp tall line spanning the column width, inset by 5 dp on each side.
        LinearLayout.LayoutParams separatorViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpTOpx(context, 1));
        separatorViewLayoutParams.setMargins(Utils.dpTOpx(context, 5), 0, Utils.dpTOpx(context, 5), 0);
        linearLayout.addView(separatorView, separatorViewLayoutParams);

        // Dialog message
        TextView messageTextView = new TextView(context);
        PARENTAL_LOCK_DIALOG_MESSAGE_TEXTVIEW_ID = Utils.generateViewId();

        messageTextView.setId(PARENTAL_LOCK_DIALOG_MESSAGE_TEXTVIEW_ID);
        LinearLayout.LayoutParams layoutParamsTxt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Horizontal padding of 20 dp and 10 dp above; the bottom padding is zero, so the message
        // sits directly on the panel below.
        messageTextView.setPadding(Utils.dpTOpx(context, 20), Utils.dpTOpx(context, 10), Utils.dpTOpx(context, 20), Utils.dpTOpx(context, 0));

        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        linearLayout.addView(messageTextView, layoutParamsTxt);


        // Container for inner views
        final RelativeLayout innerViewsContainer = new RelativeLayout(context);
        INNER_VIEW_CONTAINER_ID = Utils.generateViewId();
        innerViewsContainer.setId(INNER_VIEW_CONTAINER_ID);
        // layout params
        LinearLayout.LayoutParams innerViewsContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        innerViewsContainerParams.setMargins(Utils.dpTOpx(context, 15), 0, Utils.dpTOpx(context, 15), Utils.dpTOpx(context, 15));
        linearLayout.addView(innerViewsContainer, innerViewsContainerParams);

        /**
         * Inner Views Container:
         */
        LinearLayout equationViewContainer = new LinearLayout(context);
        EQUATION_VIEW_CONTAINER_ID = Utils.generateViewId();
        equationViewContainer.setId(EQUATION_VIEW_CONTAINER_ID);
        // Vertical, so the equation row sits above the answers row; both carry weight 1 and share
        // any spare height equally.
        equationViewContainer.setOrientation(LinearLayout.VERTICAL);

        // Equation Text View:
        LinearLayout parentalEquationView = new LinearLayout(context);
        //layout that contains the 4 options
        LinearLayout parentalEquationAnswersLayout = new LinearLayout(context);
        parentalEquationView.setGravity(Gravity.CENTER);
        parentalEquationView.setOrientation(LinearLayout.HORIZONTAL);
        parentalEquationAnswersLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams equationViewContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams equationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        equationParams.weight = 1;
        equationViewContainer.addView(parentalEquationView, equationParams);

        LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        answerParams.weight = 1;
        // Inset the answers row by 20 dp on each side.
        answerParams.setMargins(Utils.dpTOpx(context, 20), 0, Utils.dpTOpx(context, 20), 0);
        equationViewContainer.addView(parentalEquationAnswersLayout, answerParams);

        innerViewsContainer.addView(equationViewContainer, equationViewContainerParams);

        LinearLayout answer1Layout = new LinearLayout(context);
        answer1Layout.setGravity(Gravity.CENTER);
        LinearLayout answer2Layout = new LinearLayout(context);
        answer2Layout.setGravity(Gravity.CENTER);
        LinearLayout answer3Layout = new LinearLayout(context);
        answer3Layout.setGravity(Gravity.CENTER);
        LinearLayout answer4Layout = new LinearLayout(context);
        answer4Layout.setGravity(Gravity.CENTER);


        // One params object is shared by all four slots; each has weight 1, so the slots split the
        // row width equally, and any later change to this object affects all four.
        LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        answerLayoutParams.weight = 1;

        parentalEquationAnswersLayout.addView(answer1Layout, answerLayoutParams);
        parentalEquationAnswersLayout.addView(answer2Layout, answerLayoutParams);
        parentalEquationAnswersLayout.addView(answer3Layout, answerLayoutParams);
        parentalEquationAnswersLayout.addView(answer4Layout, answerLayoutParams);

        TextView equationTextView = new TextView(context);
        EQUATION_TEXT_VIEW_ID = Utils.generateViewId();
        equationTextView.setId(EQUATION_TEXT_VIEW_ID);
        equationTextView.setGravity(Gravity.CENTER);
        equationTextView.setSingleLine(true);
        equationTextView.setTextColor(Color.WHITE);
        equationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
        parentalEquationView.addView(equationTextView);

        // A single white oval drawable serves as the background of all four answer views; since
        // each view is square, the oval is drawn as a circle.
        ShapeDrawable circleDrawable = new ShapeDrawable();
        circleDrawable.setShape(new OvalShape());
        circleDrawable.getPaint().setColor(Color.WHITE);

        // Example: a screenHeight of 1080 gives 216 px circles, each with 10 dp margin on every
        // side and centered in its slot.
        int circleDiameter = screenHeight / 5;
        LinearLayout.LayoutParams textViewsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewsLayoutParams.height = circleDiameter;
        textViewsLayoutParams.width = circleDiameter;
        int circleMargin = Utils.dpTOpx(context, 10);
        textViewsLayoutParams.setMargins(circleMargin, circleMargin, circleMargin, circleMargin);
        textViewsLayoutParams.gravity = Gravity.CENTER;
        // Answer 1 TextView:
        TextView answer1TextView = new TextView(context);
        ANSWER_1_TEXT_VIEW_ID = Utils.generateViewId();
        answer1TextView.setId(ANSWER_1_TEXT_VIEW_ID);
        answer1TextView.setSingleLine(true);
        // Black text on the white circle keeps the answer readable.
        answer1TextView.setTextColor(Color.BLACK);
        answer1TextView.setGravity(Gravity.CENTER);
        answer1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        answer1TextView.setBackground(circleDrawable);
        answer1Layout.addView(answer1TextView, textViewsLayoutParams);

        // Answer 2 TextView:
        TextView answer2TextView = new TextView(context);
        ANSWER_2_TEXT_VIEW_ID = Utils.generateViewId();
        answer2TextView.setId(ANSWER_2_TEXT_VIEW_ID);
        answer2TextView.setSingleLine(true);
        answer2TextView.setGravity(Gravity.CENTER);
        answer2TextView.setTextColor(Color.BLACK);
        answer2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        answer2TextView.setBackground(circleDrawable);
        answer2Layout.addView(answer2TextView, textViewsLayoutParams);

        // Answer 3 TextView:
        TextView answer3TextView = new TextView(context);
        ANSWER_3_TEXT_VIEW_ID = Utils.generateViewId();
        answer3TextView.setId(ANSWER_3_TEXT_VIEW_ID);
        answer3TextView.setGravity(Gravity.CENTER);
        answer3TextView.setSingleLine(true);
        answer3TextView.setTextColor(Color.BLACK);
        answer3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        answer3TextView.setBackground(circleDrawable);
        answer3Layout.addView(answer3TextView, textViewsLayoutParams);

        // Answer 4 TextView:
        TextView answer4TextView = new TextView(context);
        ANSWER_4_TEXT_VIEW_ID = Utils.generateViewId();
        answer4TextView.setId(ANSWER_4_TEXT_VIEW_ID);
        answer4TextView.setGravity(Gravity.CENTER);
        answer4TextView.setSingleLine(true);
        answer4TextView.setTextColor(Color.BLACK);
        answer4TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        answer4TextView.setBackground(circleDrawable);

        answer4Layout.addView(answer4TextView, textViewsLayoutParams);

        // Layout: Feedback container
        RelativeLayout feedbackContainer =  new RelativeLayout(context);
        FEEDBACK_MESSAGE_CONTAINER_ID = Utils.generateViewId();
        feedbackContainer.setId(FEEDBACK_MESSAGE_CONTAINER_ID);
        // Padding of 20 dp at the top and 5 dp at the bottom sets the message below the top edge
        // and keeps the action text off the bottom edge.
        feedbackContainer.setPadding(Utils.dpTOpx(context, 10), Utils.dpTOpx(context, 20), Utils.dpTOpx(context, 10), Utils.dpTOpx(context, 5));

        // Feedback message
        TextView feedbackMessageTextView = new TextView(context);
        FEEDBACK_MESSAGE_TEXT_VIEW_ID = Utils.generateViewId();
        feedbackMessageTextView.setId(FEEDBACK_MESSAGE_TEXT_VIEW_ID);
        feedbackMessageTextView.setGravity(Gravity.CENTER);
        feedbackMessageTextView.setSingleLine(true);
        feedbackMessageTextView.setTextColor(Color.WHITE);
        feedbackMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        RelativeLayout.LayoutParams feedbackMessageTextViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The message is centered horizontally at the top of the overlay, with 10 dp kept on each
        // side.
        feedbackMessageTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        feedbackMessageTextViewLayoutParams.setMargins(Utils.dpTOpx(context, 10), 0, Utils.dpTOpx(context, 10), 0);
        feedbackContainer.addView(feedbackMessageTextView, feedbackMessageTextViewLayoutParams);

        // Feedback action
        TextView feedbackActionTextView = new TextView(context);
        FEEDBACK_ACTION_TEXT_VIEW_ID = Utils.generateViewId();
        feedbackActionTextView.setId(FEEDBACK_ACTION_TEXT_VIEW_ID);
        feedbackActionTextView.setGravity(Gravity.CENTER);
        feedbackActionTextView.setTextColor(Color.WHITE);
        feedbackActionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        RelativeLayout.LayoutParams feedbackActionTextViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The action text is pinned to the bottom-right corner of the overlay, 10 dp in from the
        // right.
        feedbackActionTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        feedbackActionTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        feedbackActionTextViewLayoutParams.setMargins(0, 0, Utils.dpTOpx(context, 10), 0);
        feedbackContainer.addView(feedbackActionTextView, feedbackActionTextViewLayoutParams);

        RelativeLayout.LayoutParams feedbackContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        innerViewsContainer.addView(feedbackContainer, feedbackContainerLayoutParams);

        // INVISIBLE rather than GONE, so the overlay is still measured and laid out while hidden,
        // and showing it later does not change the container's size.
        feedbackContainer.setVisibility(View.INVISIBLE);

        // The root is not attached to any parent here; the caller decides where it goes.
        return parentalLockContainer;
    }
}
