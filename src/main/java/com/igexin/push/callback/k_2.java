/*
 * Interface declaring three abstract methods; implementations supply all of the behavior.
 */
package com.igexin.push.callback;

public interface k_2
{
	void a(boolean active);
	boolean a(com.igexin.push.d.c.e task);
	void b();
}
