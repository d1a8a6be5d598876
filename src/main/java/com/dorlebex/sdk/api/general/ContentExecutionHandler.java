/*
 * Handles a content item click in three steps: read the stored parental lock flag, ask the
 * parental question if the lock is on, then log the click and open the item's data with an
 * ACTION_VIEW intent. checkForParentalLock reports through IOnParentalLockStatusListener.
 * handleContentItemClick wraps it with a restore callback that runs after each outcome, so the
 * caller can re-enable its click. Failures are logged, not thrown.
 */
package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Carries out content item clicks behind the parental lock: the click is logged and the item's
 * data opened as a URL.
 */
public class ContentExecutionHandler {

    private static final String TAG = "ContentExecutionHandler";

    /**
     * With the parental lock off, reports onLockNotActive() at once. Otherwise asks the parental
     * question and reports onLockActive() with each answer; closing the dialog without answering
     * reports nothing.
     */
    public static void checkForParentalLock(Context context, IOnParentalLockStatusListener listener) {
        // The public form passes no close action, so closing the dialog reports nothing.
        checkForParentalLock(context, listener, null);
    }

    private static void checkForParentalLock(Context context, final IOnParentalLockStatusListener listener,
                                             final Runnable onDialogClosed) {
        if (!ParentalLockDialog.isParentalLockActive(context)) {
            // Lock off: the listener is called synchronously and no dialog opens.
            listener.onLockNotActive();
            return;
        }
        // Pops from the screen centre, 0.5 of each screen size.
        ParentalLockDialog.startParentalDialog(context, false, 0.5f, 0.5f, new ParentalLockDialog.IOnParentalDialogListener() {
            @Override
            public void onCloseDialog() {
                if (onDialogClosed != null) {
                    onDialogClosed.run();
                }
            }

            @Override
            public void onInputPass(boolean isPassed) {
                // Called for every answer. A right answer also toggles the stored lock in
                // ParentalLockDialog, so letting a click through switches the lock off.
                listener.onLockActive(isPassed);
            }
        });
    }

    /**
     * Opens the item once the parental lock allows it. The listener (may be null) hears
     * onRestoreClick() when the click is done, also when it was refused or failed, and when the
     * parental dialog closes. fromSimulatedClick is carried for callers and not read.
     */
    public static void handleContentItemClick(final Context context, final ContentItem item, final String widgetType,
                                              final String styleId, final int position, boolean fromSimulatedClick,
                                              final IOnHandleClickListener listener) {
        // Shared by every outcome. With the lock on, it can run several times: after each answer,
        // and again when the dialog closes.
        final Runnable restoreClick = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRestoreClick();
                }
            }
        };
        try {
            checkForParentalLock(context, new IOnParentalLockStatusListener() {
                @Override
                public void onLockActive(boolean wasUnLocked) {
                    // On a wrong answer nothing opens, but the restore still runs and the dialog
                    // stays open for another try.
                    if (wasUnLocked) {
                        executeClick(context, item, widgetType, styleId, position);
                    }
                    restoreClick.run();
                }

                @Override
                public void onLockNotActive() {
                    executeClick(context, item, widgetType, styleId, position);
                    restoreClick.run();
                }
            }, restoreClick);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Failed to handle content click: " + e.getMessage());
            // An exception thrown during the lock check, e.g. while opening the dialog, still
            // restores the click.
            restoreClick.run();
        }
    }

    private static void executeClick(Context context, ContentItem item, String widgetType, String styleId, int position) {
        try {
            EventManager eventManager = EventManager.getInstance(context);
            // Promoted items with an advertiser id are logged as sponsored clicks; any other item
            // is logged as a plain "Click" event.
            if (item.isPromoted() && !TextUtils.isEmpty(item.getAdvertiserID())) {
                eventManager.logSponsoredContentClickEvent(context, widgetType, styleId, item.getName(),
                        item.getAdvertiserID(), item.getId(), position);
            } else {
                eventManager.logClickEvent(context, widgetType, styleId, "Click", item.getName(), item.getId(), position);
            }
            // The click has already been logged, even when there is no data to open.
            if (TextUtils.isEmpty(item.getData())) {
                SDKLogger.printErrorLog(TAG, "Content item " + item.getId() + " has no data to open");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getData()));
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Covers cases such as no app being able to view the URI; the error is logged and not
            // rethrown.
            SDKLogger.printErrorLog(TAG, "Failed to open content item " + item.getId() + ": " + e.getMessage());
        }
    }

    public interface IOnParentalLockStatusListener {
        void onLockActive(boolean wasUnLocked);

        void onLockNotActive();
    }

    public interface IOnHandleClickListener {
        void onRestoreClick();
    }
}
