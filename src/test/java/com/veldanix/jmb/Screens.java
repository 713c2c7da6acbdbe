/*
 * Reads what a view tree shows. text joins the trimmed text of every visible TextView in
 * depth-first order, one per line. withText finds the first visible TextView whose trimmed text
 * matches exactly. save renders a view into a PNG file. A view that is not VISIBLE hides its whole
 * subtree from both searches.
 */
package com.veldanix.jmb;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What a screen shows: its visible text, a view by its text, and a picture of it. */
public final class Screens {

	private Screens() {
	}

	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Returning before the children leaves out the visible children of a hidden group as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank text adds nothing, and each kept text ends in a newline: a dialog with a
			// message and two buttons reads as the message, 取消 and 确定, each followed by a newline.
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		// EditText and Button are TextViews too, so typed text and button labels are included.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The visible view whose text is exactly the given text. */
	public static View withText(View root, String text) {
		View found = find(root, text);
		assertNotNull("no view shows " + text, found);
		return found;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The view's text is trimmed before the exact comparison, so surrounding spaces or line
		// ends still match but a partial text does not.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static View root(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** Draws the view into a PNG file. */
	public static void save(View view, File file) throws IOException {
		// A view that has not been laid out has a size of 0, which createBitmap rejects, so such a
		// view gives a 1 by 1 picture.
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The result of mkdirs is not checked; if the folder is missing, opening the stream fails.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
