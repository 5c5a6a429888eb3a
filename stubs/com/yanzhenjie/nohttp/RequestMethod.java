// Stand-in for NoHttp (com.yanzhenjie.nohttp): HTTP methods the project uses.
package com.yanzhenjie.nohttp;

public enum RequestMethod { GET, POST }
