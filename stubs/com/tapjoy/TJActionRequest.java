// Stand-in for Tapjoy (com.tapjoy): an action request (the project reads none of it).
package com.tapjoy;

public interface TJActionRequest {
}
