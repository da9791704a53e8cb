/*
 * Plain holder for a point's x and y coordinates and a third value p.
 */
package com.example.bmpdraw;

class DrawPoint{
	float x;
	float y;
	float p;
}
