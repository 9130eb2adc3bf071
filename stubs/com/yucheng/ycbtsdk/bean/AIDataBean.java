// Stand-in for the watch SDK, which no registry serves.
package com.yucheng.ycbtsdk.bean;

public class AIDataBean {
}
