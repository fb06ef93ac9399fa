/*
 * Callback for each update event and for the final patch state.
 */
package unnamed;

import android.content.Context;

public interface UpdateEventHandler {

	void onEvent(Context context, DownloadSession session, PatchState patchState);

	void onFinished(PatchState patchState);


}
