package backend;

/** Profiles, passwords, feedback, the attendance rule, group location, the discussion board (part of the backend replacement). */
class Profile {

	static void register(Backend backend) {
	}
}
