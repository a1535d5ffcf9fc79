package com.elraro.joke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torvenix.util.RSAUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.JokeServer;

/** Shared steps of the tests: the replacement server, waiting for background work, a logged-in account. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void serve() {
		try {
			JokeServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets background threads and the main looper run until the condition holds (10 s at most). */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("condition not met in 10 s");
	}

	/** Writes the preferences that a login writes, for an account of stubs/data.json. */
	public static void login(String id, String account, String nickname) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_login", true)
				.putString("mi_id", RSAUtils.encrypt(id)).putString("mi_account", account)
				.putString("mi_nickname", nickname).commit();
	}
}
