// Stand-in for OkHttp's Callback (obfuscated name f).
package b;

import java.io.IOException;

public interface f {
	void onFailure(e call, IOException exception);

	void onResponse(e call, z response) throws IOException;
}
