/*
 * Builds a dialog that stacks a document's text above a finger-drawn signature pad, seeded with an
 * earlier signature passed as base64 in the arguments. The type argument picks the Policies texts
 * when it equals PersonalInformationFragment.SIGN_POLICE and the Terms texts otherwise. Accept
 * encodes the pad once and gives the string to each listener that is set, so a caller sets only
 * the one for its document. The Clear button's handler is attached after the dialog is shown,
 * replacing the button's own click handling.
 */
package com.nordenia.networkbuilder.ui.enroll;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;

import java.io.ByteArrayOutputStream;

/**
 * Shows a document (Policies and Procedures, or Terms and Conditions) over a pad where the
 * enrollee signs with a finger. Accept hands the signature to the document's listener as a base64
 * PNG, or null when the pad is blank. Phones sign in landscape.
 */
public class SignDialgoFragment extends DialogFragment {

    /**
     * Both interfaces have the same method; Accept calls whichever of them has been set.
     */
    public interface SignaturePoliceDialogListener {
        void onAcceptClick(String signatureBase64);
    }

    public interface SignatureConditionDialogListener {
        void onAcceptClick(String signatureBase64);
    }

    /**
     * Set after newInstance through the setters, never through the arguments.
     */
    private SignaturePoliceDialogListener listenerPolice;
    private SignatureConditionDialogListener listenerCondition;

    /**
     * currentBase64 may be null for a blank pad; any type other than SIGN_POLICE opens the Terms
     * text.
     */
    public static SignDialgoFragment newInstance(String currentBase64, int type) {
        SignDialgoFragment fragment = new SignDialgoFragment();
        Bundle args = new Bundle();
        args.putString("signature", currentBase64);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListenerPolice(SignaturePoliceDialogListener listener) {
        listenerPolice = listener;
    }

    public void setListenerCondition(SignatureConditionDialogListener listener) {
        listenerCondition = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The request changes the host activity's orientation, which can make the system recreate
        // that activity.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        boolean police = getArguments().getInt("type") == PersonalInformationFragment.SIGN_POLICE;
        // Final so the Accept and Clear handlers can reach it; it decodes the earlier signature as
        // it is built.
        final SignatureView pad = new SignatureView(getActivity(), getArguments().getString("signature"));
        TextView document = new TextView(getActivity());
        document.setText(police ? R.string.networkbuilder__enroll_policies_text
                : R.string.networkbuilder__enroll_terms_text);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(document);
        // The pad takes full width and a fixed height from a dimension resource; the text keeps
        // its natural height above it.
        layout.addView(pad, LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.networkbuilder__sign_pad_height));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(police ? R.string.networkbuilder__enroll_policies_title
                        : R.string.networkbuilder__enroll_terms_title)
                .setView(layout)
                .setPositiveButton(R.string.networkbuilder__enroll_sign_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Encoded once and shared by both listeners; null when neither a stroke
                        // nor an earlier signature is on the pad.
                        String signature = pad.getBase64();
                        // Either, both or neither listener may be set.
                        if (listenerPolice != null) {
                            listenerPolice.onAcceptClick(signature);
                        }
                        if (listenerCondition != null) {
                            listenerCondition.onAcceptClick(signature);
                        }
                    }
                })
                .setNeutralButton(R.string.networkbuilder__enroll_sign_clear, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Clear empties the pad and keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton gives null before the dialog is shown, hence this listener; replacing
                // the View handler also skips the dialog's automatic close on a button press.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pad.clear();
                    }
                });
            }
        });
        return dialog;
    }

    /** A pad that draws the strokes of the finger over the previous signature, if any. */
    static class SignatureView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath.
         */
        private final Path path = new Path();
        /**
         * Drawn unscaled at the pad's top-left corner; null when there is none, after clear, or
         * when the bytes are not an image.
         */
        private Bitmap previous;

        SignatureView(Context context, String base64) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            if (base64 != null) {
                // Malformed base64 makes the constructor throw IllegalArgumentException; valid
                // base64 that is not an image leaves previous null.
                byte[] png = Base64.decode(base64, Base64.DEFAULT);
                previous = BitmapFactory.decodeByteArray(png, 0, png.length);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (previous != null) {
                canvas.drawBitmap(previous, 0, 0, null);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_DOWN starts a subpath; every other action, move, up and cancel included,
            // adds a straight segment to the event point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the move and up events keep arriving.
            return true;
        }

        void clear() {
            // Drops the strokes and the earlier signature together, so getBase64 returns null
            // until the next touch.
            path.reset();
            previous = null;
            invalidate();
        }

        /** The signature as a base64 PNG, null when the pad is blank. */
        String getBase64() {
            if (path.isEmpty() && previous == null) {
                return null;
            }
            // Clamped to at least 1 by 1 because createBitmap rejects a zero size, as for a pad
            // that was never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            // draw paints the white background, the earlier bitmap and the strokes, so the PNG
            // matches the screen.
            draw(new Canvas(bitmap));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the string on one line, without the line breaks DEFAULT adds every 76
            // characters.
            return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        }
    }
}
