/*
 * Registers the Layout table type before building the OpenL instance: the keyword Layout maps to
 * the id xls.layout, which in turn maps to a LayoutTableNodeBinder.
 */
package com.renvarix.forms.xls;

import com.renvarix.lang.xls.XlsBinder;
import com.renvarix.lang.xls.XlsLoader;
import com.renvarix.lang.xls.XlsOpenLBuilder;

import org.openl.OpenConfigurationException;
import org.openl.OpenL;

public class XlsFormsOpenLBuilder extends XlsOpenLBuilder
{

    public OpenL build(String category)throws OpenConfigurationException
    {
        String XLS_LAYOUT="xls.layout";
        // Both registrations happen before super.build, so the keyword and the binder are already
        // in place when it runs; every call repeats these puts.
        XlsLoader.tableHeaders().put("Layout", XLS_LAYOUT);
        XlsBinder.binderFactory().put(XLS_LAYOUT,new LayoutTableNodeBinder());
        return super.build(category);
    }
}
