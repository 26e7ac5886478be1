/*
 * Lists the console kinds: console, chat, feed and hotbar.
 */
package common.data;

import common.util.BaseEnum;

public enum ConsoleType implements BaseEnum<ConsoleType> {
	CONSOLE, CHAT, FEED, HOTBAR
}
