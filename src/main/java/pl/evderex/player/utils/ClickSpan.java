package pl.evderex.player.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickSpan {

	public interface OnClickableTextListener {
		void onClick();
	}

	/**
	 * Turns the first occurrence of clickableText in the view's text into a link that calls the
	 * listener. Text that does not contain it is left unchanged.
	 */
	public static void clickify(TextView view, String clickableText, final OnClickableTextListener listener) {
		CharSequence text = view.getText();
		int start = text.toString().indexOf(clickableText);
		if (start == -1) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick();
			}
		}, start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannable);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
