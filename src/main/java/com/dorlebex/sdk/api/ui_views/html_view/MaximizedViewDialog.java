/*
 * Moves a shared web view into a full-screen dialog and out again: loadHtmlView takes it from
 * whatever parent holds it and starts playback, and dismissal removes it from the container.
 * Nothing else fills the dialog, so until loadHtmlView runs it shows an empty frame.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.structure.ContentItem;

import org.greenrobot.eventbus.EventBus;

/**
 * The full-screen player: a widget's web view shown over the whole screen. Its opening and closing
 * are posted (HTML_FULL_VIEW_OPEN / HTML_FULL_VIEW_CLOSE, with the widget type); on close the web
 * view is let go, for the widget to take back.
 */
public class MaximizedViewDialog extends BaseDialog {

    private final String mWidgetType;
    private final HtmlViewWrapper mHtmlViewWrapper;
    private final FrameLayout mContainer;

    public MaximizedViewDialog(Context context, String widgetType, String styleId, HtmlViewWrapper htmlViewWrapper) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, true);
        mWidgetType = widgetType;
        mHtmlViewWrapper = htmlViewWrapper;
        mHtmlViewWrapper.setStyleID(styleId);
        mContainer = new FrameLayout(context);
        setContentView(mContainer);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the view leaves it without a parent, so the widget can add it back; the
                // close is posted once it is free.
                mContainer.removeView(mHtmlViewWrapper);
                post(EventMessage.MessageType.HTML_FULL_VIEW_CLOSE);
            }
        });
    }

    /**
     * Takes the web view and plays the item in it: a third-party item's own page, or the SDK's
     * page maximized. The page's close closes the dialog.
     */
    public void loadHtmlView(ContentItem item) {
        ViewGroup parent = (ViewGroup) mHtmlViewWrapper.getParent();
        // A View can have only one parent; adding it while still attached would throw
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(mHtmlViewWrapper);
        }
        mContainer.addView(mHtmlViewWrapper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The listener given here overrides only onClose; its other events do nothing.
        mHtmlViewWrapper.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
            @Override
            public void onClose() {
                closeDialog();
            }
        });
        // An item with an HTML type gets its own page loaded in the view; an item without one
        // keeps the page already there and asks it to maximize.
        if (item.getIsNonDefaultHtml()) {
            mHtmlViewWrapper.setData(item);
            mHtmlViewWrapper.reloadHtml();
        } else {
            mHtmlViewWrapper.requestMaximize();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted each time the dialog starts, with the widget type as the event's extra parameter.
        post(EventMessage.MessageType.HTML_FULL_VIEW_OPEN);
    }

    private void post(EventMessage.MessageType messageType) {
        EventMessage eventMessage = new EventMessage(messageType);
        eventMessage.setAdditionalParam(mWidgetType);
        EventBus.getDefault().post(eventMessage);
    }
}
