/*
 * Keeps a fixed-size array of distinct annotation objects, compared by reference, so adding the
 * same object twice stores it once; count gives the filled slots.
 */
package com.obmemex.bizproductivitytool.pdf;

import com.radaee.a.c;

class AnnotationCollector {
	
	/** The outer CustomPDFReader instance */
	final CustomPDFReader reader;
	
	c[] annotations;
	int count;

	AnnotationCollector(CustomPDFReader customPDFReader, int size) {
		this.reader = customPDFReader;
		annotations = new c[size];
		count = 0;
	}

	void add(c element) {
		int index = 0;
		for (index = 0; index < count; ++index) {
			if (annotations[index] == element) {
				return;
			}
		}

		annotations[index] = element;
		++count;
	}
}
