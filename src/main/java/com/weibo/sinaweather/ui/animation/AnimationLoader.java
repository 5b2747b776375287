/*
 * Builds Animation objects from XML animation resources, including the "cubic" tag handled by
 * CubicAnimation. loadAnimation opens the resource parser and hands it to parseAnimation, which
 * walks the start tags at one nesting level and recurses into each "set" so that nested children
 * are added to their enclosing AnimationSet. Parse and I/O failures are rethrown as
 * Resources.NotFoundException carrying the hex resource id and the original cause. The parser is
 * closed whenever it was opened. AnimationValue turns a raw attribute value into an Animation
 * coordinate type plus a number, and CubicAnimation uses it for its pivots.
 */
package com.weibo.sinaweather.ui.animation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AnimationLoader {
    /**
     * Returns the animation built for the last element at the root level; for a resource with a
     * single root element, that is the root's animation.
     */
    public static Animation loadAnimation(Context context, int resId)
            throws Resources.NotFoundException {

        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resId);
            // The same AttributeSet view of the parser is passed down, so each constructor reads
            // the attributes of the tag the parser is currently on.
            return parseAnimation(context, parser, null, Xml.asAttributeSet(parser));

        } catch (XmlPullParserException ex) {
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
                    Integer.toHexString(resId));
            rnf.initCause(ex);
            throw rnf;

        } catch (IOException ex) {
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
                    Integer.toHexString(resId));
            rnf.initCause(ex);
            throw rnf;

        } finally {
            // parser is still null if getXml threw, and then close is skipped.
            if (parser != null) parser.close();
        }
    }

    private static Animation parseAnimation(Context context, XmlPullParser parser, AnimationSet parent, AttributeSet
            attrs) throws XmlPullParserException, IOException {
        // The depth on entry marks this level. A recursive call for a "set" stops at the set's own
        // end tag, so it consumes exactly the set's children.
        final int depth = parser.getDepth();
        Animation animation = null;

        while (true) {
            int type = parser.next();
            // END_DOCUMENT also ends the loop, which covers the top-level call where no enclosing
            // end tag exists.
            if ((type == XmlPullParser.END_TAG && parser.getDepth() <= depth) ||
                    type == XmlPullParser.END_DOCUMENT) {
                break;
            }

            // Text and the end tags of children are skipped; only start tags create animations.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("set")) {
                // The set is created first and then filled by the recursive call, with itself as
                // parent. After the call, animation still refers to the set, which is then added
                // to this level's parent, if any.
                animation = new AnimationSet(context, attrs);
                parseAnimation(context, parser, (AnimationSet) animation, attrs);
            } else if (name.equals("alpha")) {
                animation = new AlphaAnimation(context, attrs);
            } else if (name.equals("scale")) {
                animation = new ScaleAnimation(context, attrs);
            } else if (name.equals("rotate")) {
                animation = new RotateAnimation(context, attrs);
            } else if (name.equals("translate")) {
                animation = new TranslateAnimation(context, attrs);
            } else if (name.equals("cubic")) {
                animation = new CubicAnimation(context, attrs);
            } else {
                // Any other tag name aborts loading with an unchecked exception rather than a
                // NotFoundException.
                throw new RuntimeException("Unknown animation name: " + parser.getName());
            }
            // At the top level parent is null, so sibling elements are not combined; each one
            // overwrites animation.
            if (parent != null) {
                parent.addAnimation(animation);
            }
        }
        // Null when no start tag occurs at this level.
        return animation;
    }

    public static final class AnimationValue {
        public int type; // ABSOLUTE(绝对坐标） RELATIVE(相对坐标)
        public  float value;

        /**
         * A missing attribute and unsupported value types both fall back to ABSOLUTE 0.
         */
        static AnimationValue fromTypedValue(TypedValue value) {
            AnimationValue returnValue = new AnimationValue();
            if (value == null) {// 如果不存在该属性,value为null

                returnValue.type = Animation.ABSOLUTE;
                returnValue.value = 0;
            } else if (value.type == TypedValue.TYPE_FRACTION) {// 如果存在该属性,并且该属性为分数类型的则为相对坐标
                // A "50%p" fraction becomes RELATIVE_TO_PARENT and "50%" becomes RELATIVE_TO_SELF;
                // complexToFloat yields 0.5 for either.
                returnValue.type = (value.data & TypedValue
                        .COMPLEX_UNIT_MASK) == TypedValue.COMPLEX_UNIT_FRACTION_PARENT
                        ? Animation.RELATIVE_TO_PARENT : Animation.RELATIVE_TO_SELF;
                returnValue.value = TypedValue.complexToFloat(value.data);
            }
            else if (value.type == TypedValue.TYPE_FLOAT){// 如果存在该属性,但不是分数类型,该属性为绝对数
                returnValue.type = Animation.ABSOLUTE;
                returnValue.value = value.getFloat();
            } else if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue
                    .TYPE_LAST_INT) {//该类型为整型
                returnValue.type = Animation.ABSOLUTE;
                // Integer types take the raw data as the value, so an integer attribute of 12
                // gives ABSOLUTE 12.
                returnValue.value = value.data;
            } else {
                returnValue.type = Animation.ABSOLUTE;
                returnValue.value = 0;
            }
            return returnValue;
            /*
            ABSOLUTE表示该值为绝对坐标，系统会使用默认像素密度换算成对应的像素
            RELATIVE_TO_SELF表示该值是相对于自身大小的比例
            RELATIVE_TO_PARENT表示该值是相对于自身父控件的比例
             */
        }
    }
}
