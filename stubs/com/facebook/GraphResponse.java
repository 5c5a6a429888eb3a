// Stand-in for the Facebook SDK (com.facebook): a Graph API response.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
