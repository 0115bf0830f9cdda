/*
 * Drives an SD card control made of a spinner listing SD card states and a button that performs
 * the action for the selected entry. The constructor attaches the button, registers for state
 * changes, chooses one mount and syncs the spinner. Spinner positions line up with SdCardState
 * ordinals, so the row matching the mount's current state is selected and shown with its "active"
 * label. Every refresh goes through updateSpinner, which posts to a handler, and failures from the
 * SD card layer are logged and, for user actions, shown as toasts.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardState;
import net.quaritor.mobicontrol.sdcard.SdCardStateListener;

import org.jetbrains.annotations.NotNull;

/**
 * Spinner adapter for Sd cards.
 */
public class SdCardSpinnerAdapter extends BaseAdapter {
    private final Activity activity;
    private final Spinner spinner;
    private final SdCardManager sdCardManager;
    private final Handler handler;
    private final Logger logger;
    /**
     * Row labels indexed by spinner position; their length sets the number of rows.
     */
    private final String[] sdCardStates;
    /**
     * Labels used instead of sdCardStates for the row whose position equals the current state's
     * ordinal, so it must have at least as many entries.
     */
    private final String[] sdCardActiveStates;
    /**
     * Chosen once in the constructor and never changed; absent means every per-mount action does
     * nothing.
     */
    private final Optional<SdCardMount> sdCardMount;

    SdCardSpinnerAdapter(@NotNull final Activity activity, final int spinnerId, final int buttonId,
            @NotNull SdCardManager sdCardManager, @NotNull Logger logger) {
        this.activity = activity;
        spinner = (Spinner) activity.findViewById(spinnerId);
        this.sdCardManager = sdCardManager;
        // A Handler created this way posts to the constructing thread's looper, so state-change
        // callbacks arriving on other threads update the spinner there.
        handler = new Handler();
        this.logger = logger;
        sdCardStates = activity.getResources().getStringArray(R.array.sdCardStates);
        sdCardActiveStates = activity.getResources().getStringArray(R.array.sdCardActiveStates);

        final Button btn = (Button) activity.findViewById(buttonId);
        // onClickListener and sdCardStateListener are field initializers, which run before this
        // constructor body, so they are already non-null here.
        btn.setOnClickListener(onClickListener);
        try {
            // If registration fails, the spinner refreshes only from this constructor and from the
            // button's default case.
            sdCardManager.addSdCardStateListener(sdCardStateListener);
        } catch (SdCardException e) {
            logger.error("Exception", e);
        }
        sdCardMount = findMount();
        // The refresh is posted, so the selection changes after the constructor returns rather
        // than inside it.
        updateSpinner();
    }

    private final SdCardStateListener sdCardStateListener = new SdCardStateListener() {
        @Override
        public void onSdCardStateChanged(SdCardMount sdCardMount, SdCardState oldState, SdCardState newState) {
            updateSpinner();
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onActionClick(view);
        }
    };

    private Optional<SdCardMount> findMount() {
        Optional<SdCardMount> found = Optional.absent();

        try {
            final List<SdCardMount> mounts = sdCardManager.getMounts();

            // Keeps the last removable mount; for mounts [internal, removable A, removable B] the
            // result is B.
            for (SdCardMount mount : mounts) {
                if (mount.isRemovable()) {
                    found = Optional.of(mount);
                }
            }
            if (!found.isPresent()) {
                // Fall back to the first mount when none is removable
                if (!mounts.isEmpty()) {
                    found = Optional.of(mounts.get(0));
                } else {
                    found = Optional.absent();
                }
            }

        } catch (SdCardException e) {
            // If getMounts fails, the result is absent.
            logger.error("Could not add SD card listener", e);
        }
        return found;
    }

    private void showToast(CharSequence message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    private int getIdFromSdCard() {
        // Falls back to SD_CARD_UNKNOWN when there is no mount or its state cannot be read.
        SdCardState state = SdCardState.SD_CARD_UNKNOWN;
        if (sdCardMount.isPresent()) {
            try {
                state = sdCardMount.get().getState();
            } catch (SdCardException e) {
                logger.error("Could not get SD card state", e);
                showToast("Could not get SD card state");
            }
        }
        // The ordinal serves as the spinner position, so the order of SdCardState constants must
        // match the order of the label arrays.
        return state.ordinal();
    }

    private boolean isUsbShared() {
        boolean usbShareEnabled = false;
        try {
            usbShareEnabled = sdCardManager.isUsbShareEnabled();
        } catch (SdCardException e) {
            logger.error("Exception", e);
        }
        return usbShareEnabled;
    }

    private String getMountPoint() {
        // Gives an empty string when there is no mount, and that is what the labels are formatted
        // with.
        return sdCardMount.isPresent() ? sdCardMount.get().getMountPoint().getPath() : "";
    }

    private void updateTextView(TextView textView, int position) {
        String formatText;
        // For example, when the state ordinal is 2, row 2 uses sdCardActiveStates[2], with "
        // <Shared>" appended if USB sharing is on, and every other row uses its sdCardStates
        // label.
        if (position == getIdFromSdCard()) {
            formatText = sdCardActiveStates[position];
            if (isUsbShared()) {
                formatText += " <Shared>";
            }
        } else {
            formatText = sdCardStates[position];
        }
        // Each label is used as a format string and receives the mount path as its argument.
        textView.setText(String.format(formatText, getMountPoint()));
    }

    private void updateSpinner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // update spinner
                final int pos = getIdFromSdCard();
                // Moves the selection to the mount's actual state, undoing any unconfirmed choice
                // the user made.
                spinner.setSelection(pos);
                View view = spinner.getSelectedView();
                // getSelectedView may return null or a non-text view; the instanceof check skips
                // both.
                if (view instanceof TextView) {
                    final TextView textView = (TextView) view;
                    updateTextView(textView, pos);
                }
            }
        });
    }

    private void mountSdCard() {
        try {
            if (sdCardMount.isPresent()) {
                sdCardMount.get().mount();
            }
        } catch (SdCardException e) {
            logger.error("Could not mount SD card", e);
            showToast("Could not mount SD Card");
        }
    }

    private void unmountSdCard() {
        try {
            if (sdCardMount.isPresent()) {
                sdCardMount.get().unmount(true);
            }
        } catch (SdCardException e) {
            logger.error("Could not unmount SD card", e);
            showToast("Could not unmount SD Card");
        }
    }

    private void enableShareSdCard() {
        try {
            sdCardManager.enableUsbShare();
        } catch (SdCardException e) {
            logger.error("Could not enable SD card USB share", e);
            showToast("Could not enable SD Card USB share");
        }
    }

    private void disableShareSdCard() {
        try {
            sdCardManager.disableUsbShare();
        } catch (SdCardException e) {
            logger.error("Could not disable SD card USB share", e);
            showToast("Could not disable SD Card USB share");
        }
    }

    private void formatSdCard() {
        try {
            if (sdCardMount.isPresent()) {
                sdCardMount.get().format();
            }
        } catch (SdCardException e) {
            logger.error("Could not format SD card", e);
            showToast("Could not format SD Card");
        }
    }

    private void makeSafeSdCard() {
        try {
            // Unlike the other actions, this call goes to the manager for all mounts, not only to
            // sdCardMount.
            sdCardManager.unmountAll();
        } catch (SdCardException e) {
            logger.error("Could not make SD card safe to remove", e);
            showToast("Could not make SD card safe to remove");
        }
    }

    private void onActionClick(View view) {
        // getItemId returns the position, so this is the selected row's index.
        final int id = (int) spinner.getSelectedItemId();
        final SdcardSpinnerState state = SdcardSpinnerState.fromInt(id);
        switch (state) {
            case SPINNER_REMOVED:
                makeSafeSdCard();
                break;
            case SPINNER_UNMOUNTED:
                unmountSdCard();
                break;
            case SPINNER_MOUNTED:
                mountSdCard();
                break;
            case SPINNER_USB_SHARED:
                enableShareSdCard();
                break;
            case SPINNER_USB_DISABLE:
                disableShareSdCard();
                break;
            case SPINNER_FORMAT:
                formatSdCard();
                break;
            // Any other selection triggers no action and only resyncs the spinner to the real
            // state.
            default:
                updateSpinner();
                break;
        }
    }

    @Override
    public int getCount() {
        return sdCardStates.length;
    }

    @Override
    public Object getItem(int position) {
        return sdCardStates[position];
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position; onActionClick depends on this.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        if (convertView == null) {
            // Getting LayoutInflater to inflate TextView
            final LayoutInflater inflater = LayoutInflater.from(activity);
            // A new row is inflated only when there is no convertView to recycle.
            view = inflater.inflate(R.layout.spinner_item, null);
        } else {
            view = convertView;
        }
        // The text is rebuilt on every render, so the state and USB-sharing flags are read again
        // for each row shown.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            updateTextView(textView, position);
        }
        return view;
    }
}
