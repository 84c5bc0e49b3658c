// Stand-in for the server program behind the IBM i data queues: answers one XML request that a
// client (signed on as the given user) wrote to its request queue with the XML reply put on its
// response queue.
package com.md.mdcms.standin.ibmi;

public interface Responder {

	String respond(String requestXml, String user);
}
