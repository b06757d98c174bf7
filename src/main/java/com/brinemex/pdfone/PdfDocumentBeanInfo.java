/*
 * Supplies JavaBeans introspection data for PdfDocument to builder tools: a bean descriptor, one
 * icon and fifteen property descriptors. Each descriptor is built against the shared beanClass,
 * given a display name, and sometimes given extra attribute values, four of which are arrays of
 * three-entry groups built at the top of getPropertyDescriptors.
 */
package com.brinemex.pdfone;


import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PdfDocumentBeanInfo extends SimpleBeanInfo {
	/**
	 * Static fields start out null, so at class initialization the cache is empty and both
	 * beanClass and beanClassCache end up holding PdfDocument.class.
	 */
	private static final Class beanClass = PdfDocumentBeanInfo.beanClassCache == null ? (PdfDocumentBeanInfo.beanClassCache = PdfDocument.class)
		: PdfDocumentBeanInfo.beanClassCache;
	static Class beanClassCache;

	/**
	 * A new descriptor is built on each call, so changes a caller makes to it do not carry over to
	 * later calls.
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setDisplayName(ArithmeticIntegerDecoder.h(""));
		return bd;
	}

	/**
	 * The requested icon kind is ignored, so every size and colour request gets the same resource;
	 * SimpleBeanInfo.loadImage resolves it relative to this class and yields null if it cannot be
	 * loaded.
	 */
	public Image getIcon(int type) {
		return loadImage(PdfPagePresentation.decodeString(""));
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor x1, x2, x3, x4, x5, x6, x7, x8, x9, x10, x11, x12, x13, x14, x15;
			// Fifteen entries form five groups of three with Integer codes 0 to 4 in the middle
			// slot; adding a choice means appending a whole group so the three-step layout holds.
			Object pageSize_stdSizes[] = { ArithmeticIntegerDecoder.h(""), new Integer(0), PdfPagePresentation.decodeString(""), ArithmeticIntegerDecoder.h(""), new Integer(1),
					PdfPagePresentation.decodeString(""), ArithmeticIntegerDecoder.h(""), new Integer(2), PdfPagePresentation.decodeString(""), ArithmeticIntegerDecoder.h(""),
					new Integer(3), PdfPagePresentation.decodeString(""), ArithmeticIntegerDecoder.h(""), new Integer(4), PdfPagePresentation.decodeString("") };
			// Six groups of three with codes 0 to 5, each group starting with an empty literal.
			Object pdfPageMode_stdpageModes[] = { "", new Integer(0), ArithmeticIntegerDecoder.h(""), "", new Integer(1), PdfPagePresentation.decodeString(""),
					"", new Integer(2), ArithmeticIntegerDecoder.h(""), "", new Integer(3), PdfPagePresentation.decodeString(""), "", new Integer(4), ArithmeticIntegerDecoder.h(""), "", new Integer(5), PdfPagePresentation.decodeString("") };
			Object pdfPageLayout_stdPageLayouts[] = { "", new Integer(0), ArithmeticIntegerDecoder.h(""), "", new Integer(1), PdfPagePresentation.decodeString(""), "", new Integer(2), ArithmeticIntegerDecoder.h(""), "", new Integer(3), PdfPagePresentation.decodeString(""), "", new Integer(4), ArithmeticIntegerDecoder.h(""), "",
					new Integer(5), PdfPagePresentation.decodeString("") };
			// Three groups of three whose middle entry is a String rather than an Integer.
			Object stdPagePresentContentTypes[] = { ArithmeticIntegerDecoder.h(""), new String(""), PdfPagePresentation.decodeString(""), ArithmeticIntegerDecoder.h(""), new String(""), PdfPagePresentation.decodeString(""), ArithmeticIntegerDecoder.h(""), new String(""), PdfPagePresentation.decodeString("") };
			// The two-argument constructor looks up getter and setter methods on beanClass by
			// naming convention and throws IntrospectionException if they are absent, which aborts
			// the whole method.
			x1 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x1.setDisplayName(PdfPagePresentation.decodeString(""));
			x1.setValue(ArithmeticIntegerDecoder.h(""), new Integer(0));
			x2 = new PropertyDescriptor(PdfPagePresentation.decodeString(""), beanClass);
			x2.setDisplayName(ArithmeticIntegerDecoder.h(""));
			x2.setValue(PdfPagePresentation.decodeString(""), new Integer(1));
			x3 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x3.setDisplayName(PdfPagePresentation.decodeString(""));
			x3.setValue(ArithmeticIntegerDecoder.h(""), PdfPagePresentation.decodeString(""));
			x4 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x4.setDisplayName(PdfPagePresentation.decodeString(""));
			x4.setValue(ArithmeticIntegerDecoder.h(""), PdfPagePresentation.decodeString(""));
			x5 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x5.setDisplayName(PdfPagePresentation.decodeString(""));
			x5.setValue(ArithmeticIntegerDecoder.h(""), PdfPagePresentation.decodeString(""));
			x6 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x6.setDisplayName(PdfPagePresentation.decodeString(""));
			x6.setValue(ArithmeticIntegerDecoder.h(""), PdfPagePresentation.decodeString(""));
			x7 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x7.setDisplayName(PdfPagePresentation.decodeString(""));
			x7.setValue(ArithmeticIntegerDecoder.h(""), PdfPagePresentation.decodeString(""));
			x8 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x8.setDisplayName(PdfPagePresentation.decodeString(""));
			// Descriptors x8 to x10 and x14 carry a display name only, with no extra attribute.
			x9 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x9.setDisplayName(PdfPagePresentation.decodeString(""));
			x10 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x10.setDisplayName(PdfPagePresentation.decodeString(""));
			x11 = new PropertyDescriptor(ArithmeticIntegerDecoder.h(""), beanClass);
			x11.setDisplayName(PdfPagePresentation.decodeString(""));
			// The arrays built above are attached only to x11, x12, x13 and x15.
			x11.setValue(ArithmeticIntegerDecoder.h(""), pageSize_stdSizes);
			x12 = new PropertyDescriptor(PdfPagePresentation.decodeString(""), beanClass);
			x12.setDisplayName("");
			x12.setValue(ArithmeticIntegerDecoder.h(""), pdfPageMode_stdpageModes);
			x13 = new PropertyDescriptor(PdfPagePresentation.decodeString(""), beanClass);
			x13.setDisplayName("");
			x13.setValue(ArithmeticIntegerDecoder.h(""), pdfPageLayout_stdPageLayouts);
			x14 = new PropertyDescriptor(PdfPagePresentation.decodeString(""), beanClass);
			x14.setDisplayName(ArithmeticIntegerDecoder.h(""));
			x15 = new PropertyDescriptor(PdfPagePresentation.decodeString(""), beanClass);
			x15.setDisplayName(ArithmeticIntegerDecoder.h(""));
			x15.setValue(PdfPagePresentation.decodeString(""), stdPagePresentContentTypes);
			// Tools list the properties in this array's order.
			PropertyDescriptor pds[] = { x1, x2, x3, x4, x5, x6, x7, x8, x9, x10, x11, x12, x13, x14, x15 };
			return pds;
		} catch (IntrospectionException ex) {
			// Rethrown as an Error because getPropertyDescriptors cannot declare the checked
			// exception; only the exception's text travels with it.
			throw new Error(ex.toString());
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * original chained as its cause.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
