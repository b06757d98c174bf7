/*
 * Describes PdfViewer to JavaBeans builder tools by supplying an icon, a bean descriptor and a
 * fixed list of eighteen property descriptors. The bean descriptor and every property descriptor
 * point at the class held in the static beanClass field, so they are resolved against PdfViewer's
 * accessors. getPropertyDescriptors builds new descriptors and choice arrays on every call. It
 * attaches a choice array to seven of the descriptors through setValue, so editors can offer fixed
 * options. Property names, display names and attribute keys all come from PdfFilter.G and
 * PdfFileAttachment.h, so changing what those return changes which accessors must exist on
 * PdfViewer.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Extends SimpleBeanInfo, so only the icon, bean descriptor and property descriptors are
 * overridden here; every other descriptor query keeps the base class behaviour of returning null,
 * which leaves tools to fall back on reflection.
 */
public class PdfViewerBeanInfo extends SimpleBeanInfo {

        /**
         * Static fields initialise in textual order, so this runs while cachedBeanClass still
         * holds its default null. The null branch is therefore taken, and PdfViewer.class is
         * stored in both fields. The qualified name is what lets this initializer refer to a field
         * declared below it.
         */
        private static final Class beanClass = PdfViewerBeanInfo.cachedBeanClass == null
                ? (PdfViewerBeanInfo.cachedBeanClass = PdfViewer.class) : PdfViewerBeanInfo.cachedBeanClass;

        /**
         * Package-private cache filled by the initializer above. Any access to it first
         * initialises this class, so it already holds PdfViewer.class whenever other code reads
         * it, unless that code reassigns it later. beanClass is final and keeps its own reference
         * either way.
         */
        static Class cachedBeanClass;

        /**
         * iconKind is ignored, so every size and colour request gets the same image. loadImage
         * resolves the path relative to this class and yields null when the resource is absent,
         * which tools treat as having no icon.
         */
        public Image getIcon(int iconKind) {
                return loadImage(PdfFilter.G(""));
        }

        /**
         * The PropertyDescriptor(String, Class) constructor looks up the read and write accessors
         * on beanClass by the usual is/get/set naming. If any one property name lacks its
         * accessors, the whole method fails. Each call creates fresh objects, so a caller that
         * edits the result does not affect later calls.
         */
        public PropertyDescriptor[] getPropertyDescriptors() {
                try {
                        // Enumeration entries handed to the property editors
                        final Object[] actualSizePropertyValues = new Object[] { 
                            PdfFileAttachment.h(""), new Integer(1), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(2), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(3), PdfFilter.G("")
                        };
                            
                        // Every choice array is made of groups of three entries, with an Integer
                        // in the middle position of each group. This array has four groups,
                        // carrying 0, 90, 180 and 270.
                        final Object[] rotationPropertyValues = new Object[] { 
                            PdfFileAttachment.h(""), new Integer(0), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(90), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(180), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(270), PdfFilter.G("")
                        };

                        final Object[] dpiPropertyValues = new Object[] { 
                            PdfFileAttachment.h(""), new Integer(72), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(96), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(110), PdfFilter.G("")
                        };
                            
                        final Object[] zoomPercentPropertyValues = new Object[] { 
                            PdfFileAttachment.h(""), new Integer(30), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(31), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(32), PdfFilter.G("")
                        };
                            
                        final Object[] zoomLevelPropertyValues = new Object[] { 
                            PdfFileAttachment.h(""), new Integer(20), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(21), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(22), PdfFilter.G("")
                        };
                        
                        // This array holds six groups, 18 entries in all. Their Integer values run
                        // 5, 3, 4, 1, 2, 6, so the order an editor shows follows the array and not
                        // the numeric values.
                        final Object[] pageLayoutPropertyValues = new Object[] { 
                            PdfFileAttachment.h(""), new Integer(5), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(3), PdfFilter.G(""), 
                            PdfFileAttachment.h(""), new Integer(4), PdfFilter.G(""), 
                            "", new Integer(1), PdfFileAttachment.h(""), 
                            PdfFilter.G(""), new Integer(2), PdfFileAttachment.h(""), 
                            PdfFilter.G(""), new Integer(6), PdfFileAttachment.h("")
                        };
                        
                        // Three groups whose Integer values are 1, 2 and 0, so the choice with
                        // value 0 is listed last.
                        final Object[] pageViewModePropertyValues = new Object[] { 
                            PdfFilter.G(""), new Integer(1), PdfFileAttachment.h(""), 
                            PdfFilter.G(""), new Integer(2), PdfFileAttachment.h(""), 
                            PdfFilter.G(""), new Integer(0), PdfFileAttachment.h("")
                        };
                            
                        // Descriptors that never get a setValue call carry only a name and a
                        // display name. Editors for them are picked by the property's type alone.
                        final PropertyDescriptor _pShowPercents;
                        (_pShowPercents = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pShowZoomDialog;
                        (_pShowZoomDialog = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pRotation;
                        (_pRotation = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));
                        // setValue stores the array under the key returned by G. Only tools that
                        // read that same key back through getValue see the choices, and the
                        // descriptor itself never checks the array's layout.
                        _pRotation.setValue(
                                PdfFilter.G(""),
                                rotationPropertyValues);

                        final PropertyDescriptor _pZoomMode;
                        (_pZoomMode = new PropertyDescriptor(
                                PdfFileAttachment.h(""), beanClass))
                                .setDisplayName(PdfFilter.G(""));
                        _pZoomMode.setValue(
                                PdfFileAttachment.h(""),
                                actualSizePropertyValues);

                        final PropertyDescriptor _pCurrentPage;
                        (_pCurrentPage = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pShowPagePopup;
                        (_pShowPagePopup = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pResolution;
                        (_pResolution = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));
                        _pResolution.setValue(
                                PdfFilter.G(""),
                                dpiPropertyValues);

                        final PropertyDescriptor _pZoomPercent;
                        (_pZoomPercent = new PropertyDescriptor(
                                PdfFileAttachment.h(""), beanClass))
                                .setDisplayName(PdfFilter.G(""));
                        _pZoomPercent.setValue(
                                PdfFileAttachment.h(""),
                                zoomPercentPropertyValues);
                
                        final PropertyDescriptor _pZoomLevel;
                        (_pZoomLevel = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));
                        _pZoomLevel.setValue(
                                PdfFilter.G(""),
                                zoomLevelPropertyValues);

                        final PropertyDescriptor _pDpiPopupEnabled;
                        (_pDpiPopupEnabled = new PropertyDescriptor(
                                PdfFileAttachment.h(""), beanClass))
                                .setDisplayName(PdfFilter.G(""));
                
                        final PropertyDescriptor _pLayout;
                        (_pLayout = new PropertyDescriptor(
                                PdfFileAttachment.h(""), beanClass))
                                .setDisplayName("");
                        _pLayout.setValue(
                                PdfFilter.G(""),
                                pageLayoutPropertyValues);
                
                        final PropertyDescriptor _pPageViewMode;
                        (_pPageViewMode = new PropertyDescriptor(
                                PdfFileAttachment.h(""), beanClass))
                                .setDisplayName(PdfFilter.G(""));
                        _pPageViewMode.setValue(
                                PdfFileAttachment.h(""),
                                pageViewModePropertyValues);
                
                        final PropertyDescriptor _pHistoricalForward;
                        (_pHistoricalForward = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pHistoricalBack;
                        (_pHistoricalBack = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pDocument;
                        (_pDocument = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pPageScrollerEnabled;
                        (_pPageScrollerEnabled = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pPrintingEnabled;
                        (_pPrintingEnabled = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                        final PropertyDescriptor _pToolbarVisible;
                        (_pToolbarVisible = new PropertyDescriptor(
                                PdfFilter.G(""), beanClass))
                                .setDisplayName(PdfFileAttachment.h(""));

                   // Tools receive the descriptors in this order. A descriptor built above but not
                   // listed here stays invisible to tools, even though its accessors were already
                   // checked when it was constructed.
                   final PropertyDescriptor[] rv = {
                           _pShowPercents,
                           _pShowZoomDialog,
                           _pRotation,
                           _pZoomMode,
                           _pCurrentPage,
                           _pShowPagePopup,
                           _pResolution,
                           _pZoomPercent,
                           _pZoomLevel,
                           _pDpiPopupEnabled,
                           _pLayout,
                           _pPageViewMode,
                           _pHistoricalForward,
                           _pHistoricalBack,
                           _pDocument,
                           _pPageScrollerEnabled,
                           _pPrintingEnabled,
                           _pToolbarVisible
                        };
                        return rv;
                } catch (IntrospectionException e) {
                    // Turns the checked IntrospectionException into an unchecked Error that keeps
                    // only the exception's text. A missing accessor therefore surfaces as a thrown
                    // Error on the first call, rather than as a null or partial array.
                    throw new Error(e.toString());
                }
        }

        /**
         * Creates a new descriptor for the same beanClass on each call. No customizer class is
         * passed, so getCustomizerClass on the result returns null.
         */
        public BeanDescriptor getBeanDescriptor() {
            BeanDescriptor rv = new BeanDescriptor(beanClass);
            rv.setDisplayName(PdfFilter.G(""));
            return rv;
        }
        
        /**
         * Looks the class up with Class.forName, which uses this class's loader, and turns the
         * checked lookup failure into an unchecked error.
         */
        static Class classForName(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // initCause returns Throwable, hence the cast back. The original
                // ClassNotFoundException stays reachable as the cause of the NoClassDefFoundError.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        }
        
}
