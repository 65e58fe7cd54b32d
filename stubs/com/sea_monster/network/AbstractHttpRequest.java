// Stand-in for the RongCloud SDK's bundled sea_monster network library (not served by any registry): a request (type only).
package com.sea_monster.network;

public abstract class AbstractHttpRequest {
}
