package backend;

/** Colleagues and departments (part of the backend replacement). */
class Members {

	static void register(Backend backend) {
	}
}
