/*
 * One class serves as six kinds of callback: Firebase component factory, context describer,
 * database mapper, token listener, window-insets listener and task-result handler. The kind fixed
 * at construction picks the branch each callback runs, so one instance should be used only for the
 * role that kind selects. The database path is two-step: a kind 10 instance queries transport
 * contexts and hands the cursor to a new kind 11 instance, which builds the ApiRequest list. The
 * token listener writes into Main's shared static fields and starts Main.PushKeyTask. The static
 * helpers add protobuf encoded sizes or build small strings and maps.
 */
package app.messaging;

import component.ScopedContainer;

import transport.ApiRequest;

import store.EventStore;

import registry.RegistryConfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.protobuf.CodedOutputStream;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import jalvidor.slpck.kwangwoon.Main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class AppComponent implements agent.VersionEntry.Extractor, component.InstanceFactory, EventStore.Mapper, tasks.CompletionListener, OnApplyWindowInsetsListener, tasks.ResultHandler {
		// Selects which behaviour each callback performs
		public final int kind;

		public AppComponent(int kind) {
			this.kind = kind;
		}
		
		/**
		 * The config argument is not read; 14 matches no case label here, so every callback takes
		 * its default branch.
		 */
		public AppComponent(RegistryConfig config) {
			this.kind = 14;
		}

		/**
		 * Adds the varint size of the field tag to two sizes the caller has already computed; for
		 * example, tag 1 takes 1 byte, so sizeWithTwo(1, 4, 6) returns 11.
		 */
		public static int sizeWithTwo(int tag, int first, int second) {
			return CodedOutputStream.computeTagSize(tag) + first + second;
		}

		public static int sizeWithThree(int tag, int first, int second, int third) {
			return CodedOutputStream.computeTagSize(tag) + first + second + third;
		}

		/**
		 * Concatenates in argument order: join("a", 1, "-", 2) gives "a1-2".
		 */
		public static String join(String prefix, int first, String middle, int second) {
			return new StringBuilder(prefix).append(first).append(middle).append(second).toString();
		}

		public static HashMap mapOf(Class type, codec.TypeHandler handler) {
			HashMap map = new HashMap<>();
			map.put(type, handler);
			return map;
		}

		/**
		 * The map is copied before it is wrapped, so later changes to the argument do not show
		 * through the returned read-only view.
		 */
		public static Map frozenCopy(HashMap map) {
			return Collections.unmodifiableMap(new HashMap<>(map));
		}

		/**
		 * Multiplies the int32 varint size by factor and adds offset; for example, 300 needs 2
		 * bytes, so factor 3 and offset 1 give 7. A negative value counts as 10 bytes.
		 */
		public static int scaledOffset(int value, int factor, int offset) {
			return CodedOutputStream.computeInt32SizeNoTag(value) * factor + offset;
		}
		
		@Override
		public Object create(ScopedContainer container) {
			switch (kind) {
				case 13: {
					return FirebaseMessagingRegistrar.create(container);
				}
				case 9: {
					return FirebaseInstallationsRegistrar.create(container);
				}
				case 5: {
					return TransportRegistrar.create(container);
				}
				default: {
					// Gathers every VersionInfo registered in the container; the publisher
					// receives them together with the shared registry.
					Set dependencies = container.setOf(agent.VersionInfo.class);
					agent.VersionRegistry instance = agent.VersionRegistry.instance;
					// The second check inside the lock stops two threads that both saw null from
					// each creating and storing a registry.
					if (instance == null) {
						synchronized (agent.VersionRegistry.class) {
							instance = agent.VersionRegistry.instance;
							if (instance == null) {
								instance = new agent.VersionRegistry();
								agent.VersionRegistry.instance = instance;
							}
						}
					}
					return new agent.AgentPublisher(dependencies, instance);
				}
			}
		}

		@Override
		public String describe(Context context) {
			switch (kind) {
				case 0: {
					ApplicationInfo ai = context.getApplicationInfo();
					// An empty string stands in when there is no ApplicationInfo.
					return ai != null ? String.valueOf(ai.targetSdkVersion) : "";
				}
				case 1: {
					ApplicationInfo ai = context.getApplicationInfo();
					return ai != null ? String.valueOf(ai.minSdkVersion) : "";
				}
				case 2: {
					// The checks run in this order and the first match wins, so a device reporting
					// both television and watch gives "tv"; with no match the result is empty.
					PackageManager pm = context.getPackageManager();
					if (pm.hasSystemFeature("android.hardware.type.television"))
						return "tv";
					if (pm.hasSystemFeature("android.hardware.type.watch"))
						return "watch";
					if (pm.hasSystemFeature("android.hardware.type.automotive"))
						return "auto";
					if (pm.hasSystemFeature("android.hardware.type.embedded"))
						return "embedded";
					return "";
				}
				default: {
					PackageManager pm = context.getPackageManager();
					String pkg = context.getPackageName();
					// A null installer gives an empty string; any other name is passed through
					// safeValue first.
					String installer = pm.getInstallerPackageName(pkg);
					return installer != null ? FirebaseCommonRegistrar.safeValue(installer) : "";
				}
			}
		}

		@Override
		public Object apply(Object arg) {
			switch (kind) {
				case 10: {
					SQLiteDatabase db = (SQLiteDatabase) arg;
					// The join keeps only contexts that have at least one event row, and distinct
					// collapses contexts with several events into one row.
					String query = "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id";
					// The kind 11 mapper reads columns 1 to 3 by position, so the SELECT column
					// order must stay as it is; column 0 (_id) is not read.
					return EventStore.withCursor(db.rawQuery(query, new String[0]), new AppComponent(11));
				}
				default: {
					Cursor cursor = (Cursor) arg;
					ArrayList results = new ArrayList();
					// An empty cursor yields an empty list.
					while (cursor.moveToNext()) {
						String backendName = cursor.getString(1);
						// One row with a null backend_name aborts the whole mapping, and rows
						// already read are discarded.
						if (backendName == null) {
							throw new NullPointerException("Null backendName");
						}
						model.Importance priority = mapping.ImportanceMapper.fromValue(cursor.getInt(2));
						byte[] extras = null;
						String encoded = cursor.getString(3);
						// A null extras column stays null; otherwise the text is Base64-decoded
						// with default flags.
						if (encoded != null) {
							extras = Base64.decode(encoded, Base64.DEFAULT);
						}
						results.add(new ApiRequest(backendName, extras, priority));
					}
					return results;
				}
			}
		}

		@Override
		public void onTokenFetched(tasks.AsyncResult result) {
				boolean success = result.isSuccessful();
				// On failure only a log line is written, and the previous Main.pushToken is left
				// unchanged.
				if (!success) {
						Log.i("JEJU",
								"Fetching FCM registration token failed " + result.getError());
						return;
				}
				// The token is stored before the emptiness check, so an empty result still
				// overwrites Main.pushToken.
				Main.pushToken = (String) result.getResult();
				String token = Main.pushToken;

				// Both null and "" show the fixed alert on Main.activity and stop here, before
				// anything is sent.
				if (TextUtils.isEmpty(token)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(Main.activity);
						builder.setMessage("\uc54c\ub9bc\uc11c\ube44\uc2a4  \ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \n\ub2e4\uc74c\uc5d0 \ub2e4\uc2dc \uc2e0\uccad\ub4f1\ub85d\ud574 \uc8fc\uc2ed\uc2dc\uc694.")
								.setPositiveButton("\ud655\uc778", new jalvidor.slpck.kwangwoon.DismissListener());
						builder.show();
						return;
				}
				Log.i("MyTag", "A.9");

				// Without a network the token is stored but not sent, and nothing here retries.
				boolean networkAvailable = util.AppUtil.isNetworkAvailable(Main.activity);
				if (networkAvailable) {
						// The task receives realId first, then the token.
						String[] args = new String[] { Main.realId, token };
						new Main.PushKeyTask().execute(args);
				}
		}

		@Override
		public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat ins) {
			// Every case does the same thing: it pads the view by the system-bar insets and
			// returns the insets unconsumed, so child views still receive them.
			switch (kind) {
				case 28: {
						Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
						v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
						return ins;
				}
				case 27: {
					Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return ins;
				}
				case 26: {
					Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return ins;
				}
				case 24: {
					Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return ins;
				}
				case 23: {
					Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return ins;
				}
				case 22: {
					Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return ins;
				}
				case 21: {
					Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return ins;
				}
				default: {
					Insets bars = ins.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return ins;
				}
			}
		}

		@Override
		public Object process(tasks.AsyncResult res) throws IOException {
			switch (kind) {
				case 12: {
					// Kind 12 ignores the result and always returns 403.
					return Integer.valueOf(403);
				}
				default: {
					
					Bundle data = (Bundle) res.getValue();

					// A missing bundle is reported as SERVICE_NOT_AVAILABLE.
					if (data == null) {
							throw new IOException("SERVICE_NOT_AVAILABLE");
					}
					// registration_id is checked before unregistered, and the first non-null value
					// is returned as the result.
					String id = data.getString("registration_id");
					if (id != null) {
							return id;
					}
					id = data.getString("unregistered");

					if (id != null) {
							return id;
					}
					String err = data.getString("error");
					// "RST" becomes INSTANCE_ID_RESET; any other error text becomes the exception
					// message as it is.
					if ("RST".equals(err)) {
							throw new IOException("INSTANCE_ID_RESET");
					}

					if (err != null) {
							throw new IOException(err);
					}
					// The bundle had none of the expected keys. A Throwable is attached so the log
					// carries a stack trace, then the same failure as a missing bundle is thrown.
					Log.w(
							"FirebaseMessaging",
							"Unexpected response: " + data,
							new Throwable());
					throw new IOException("SERVICE_NOT_AVAILABLE");
				}
			}
		}
	}
