// Stand-in for Tapjoy (com.tapjoy): a request error (the project reads none of it).
package com.tapjoy;

public class TJError {
}
