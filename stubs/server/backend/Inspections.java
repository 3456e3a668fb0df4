package backend;

/** Inspection (巡检) tasks and their submissions (part of the backend replacement). */
class Inspections {

	static void register(Backend backend) {
	}
}
