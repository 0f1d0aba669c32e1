package com.dalrevex.aid220581;

// GCM is Google Cloud Messaging system

public final class Manifest {
	public static final class permission {

		/**
		 * Permission name built from the package name, as push messaging needs it to match the app
		 * package.
		 */
		public static final String C2D_MESSAGE = "com.dalrevex.aid220581.permission.C2D_MESSAGE";

	}

}
