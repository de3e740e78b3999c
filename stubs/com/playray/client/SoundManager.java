// Stand-in for the framework's sounds (com.playray.client.SoundManager), which can't be had: the
// applet calls none of its members.
package com.playray.client;

public class SoundManager {
}
