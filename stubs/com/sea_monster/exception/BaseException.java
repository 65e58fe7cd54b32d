// Stand-in for the RongCloud SDK's bundled sea_monster network library (not served by any registry): a request failure.
package com.sea_monster.exception;

public class BaseException extends Exception {
}
