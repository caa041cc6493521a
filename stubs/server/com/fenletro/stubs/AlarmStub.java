/*
 * Part of the stand-in cloud server (see CloudServer): the message handlers of one area of the app.
 */
package com.fenletro.stubs;

class AlarmStub {
	static void register(CloudServer server) {
	}
}
