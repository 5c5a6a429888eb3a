// Stand-in for ironSource (com.ironsource.mediationsdk.model): a placement (the project reads none of it).
package com.ironsource.mediationsdk.model;

public class Placement {
}
