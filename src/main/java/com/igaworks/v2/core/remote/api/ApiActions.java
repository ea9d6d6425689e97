package com.igaworks.v2.core.remote.api;

import android.content.Context;

/** The server calls of the SDK; ServerApi makes them. */
public interface ApiActions {
	void sendUserProfile(Context context);

	void sendGdprErasure(Context context, boolean isNew);

	void requestDeferredDeeplink(Context context);
}
