// Stand-in for OkHttp's Call (obfuscated name e): wraps okhttp3.Call.
package b;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class e {
	private final Call call;

	public e(Call call) {
		this.call = call;
	}

	/** enqueue */
	public void a(final f callback) {
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException exception) {
				callback.onFailure(e.this, exception);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				callback.onResponse(e.this, new z(response));
			}
		});
	}
}
