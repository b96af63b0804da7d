/*
 * One test drives the whole start-up: the server runs only while the test runs, and print walks
 * the login window's view tree depth-first, listing every visible TextView.
 */
package com.torrelia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrelia.indergarten.teacher.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.KindergartenServer;

/**
 * README's start: runs the stand-in server on the address the app's settings name, then the app
 * under Robolectric (the manifest's application, then its launcher), and prints what the screen shows.
 * Run with {@code mvn -B -q test -Dtest=AppStart}; surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		KindergartenServer server = KindergartenServer.start(8080, null);
		// The finally block stops the server even when building the activity throws.
		try {
			System.out.println("Stand-in server: " + server.url());
			System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
			// setup() takes the activity through create, start and resume before it is read.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			System.out.println("Screen: " + login.getClass().getSimpleName());
			print(login.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			// A view that is not VISIBLE is skipped along with all its children, so hidden parts
			// of the screen print nothing.
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses instead of its text.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
