/*
 * Collects between one and ten log values into an Args container, so a caller can pass a variable
 * number of arguments without building an array. Containers and Integer boxes both come from an
 * ArgsProvider kept in the static msProvider. setProviderInstance installs that provider; when
 * getProviderInstance finds none, it calls ServiceManager.loadLibrary and then reads the field
 * again. The ten Object-only set methods fetch a container, write their arguments into the leading
 * slots of its array in call order and record the count in length. Each set overload with int,
 * long, boolean or double parameters boxes those values and forwards to the Object-only set of the
 * same arity, so every path ends in one of those ten methods.
 */
package com.sap.vmc.logging;

import com.sap.vmc.service.core.ServiceManager;

/**
 * The class for passing variable number of arguments into logging.
 *
 */
public abstract class Args {

    /**
     * Supplies what Args does not create itself: the container that a set call fills, and the
     * Integer objects that stand for int arguments. Args keeps one implementation in msProvider
     * and calls it at least once on every set. The implementation alone therefore decides whether
     * containers and Integers are newly made, pooled or shared between calls.
     */
    public interface ArgsProvider {
        /**
         * Called once per set call, after any int arguments have already been boxed. The returned
         * Args must expose, through getArray(), an array with at least as many slots as the widest
         * set the program uses, up to ten. set writes by index without checking, so a shorter
         * array throws ArrayIndexOutOfBoundsException partway through filling it; the earlier
         * slots are then written and length is left unchanged. set overwrites only the leading
         * slots and length, and clears nothing else.
         */
        public abstract Args getContainer();
        /**
         * Invoked by getInteger for every int parameter of a set overload, including values that
         * reached an int parameter by widening from char, short or byte. Whatever object it
         * returns, null included, is stored in the array slot unchanged. Its value and identity
         * are therefore exactly what a consumer of the container later sees.
         */
        public abstract Integer getIntegerObject(int i);
    }

    /**
     * Gives the storage that the static set methods write into. Each set calls it once and assigns
     * from index 0 upward through a local reference, so the values land in whatever array this
     * returns. A consumer reading the container later sees those values only if getArray returns
     * that same array instance again; returning a fresh array per call would hide what set wrote.
     */
    public abstract Object[] getArray();

    /**
     * Reports how many leading slots the last set call on this container filled, from 1 to 10; a
     * container that no set has touched reports 0, the default of the int field. set does not
     * clear slots from this index onward, so they may still hold older values. Consumers should
     * iterate up to length() rather than getArray().length. Example: after set("a", "b") on a
     * container that earlier held five values, slots 2 to 4 keep the old entries while length() is
     * 2.
     */
    public int length() {
        return length;
    }



    /**
     * Base case for one value: the argument, null included, goes into slot 0 and length becomes 1.
     * set(null) resolves here, because null cannot match the int, long, boolean or double
     * single-argument overloads. For example, set("disk full") leaves getArray()[0] equal to "disk
     * full" and length() equal to 1.
     */
    public static Args set(Object arg1) {
        // The provider is looked up on every call rather than cached, so a provider replaced
        // through setProviderInstance takes effect on the next set. If msProvider is still null
        // after the library load, this call on the returned reference throws NullPointerException
        // before any slot is written.
        Args argo = getProviderInstance().getContainer();
        // a refers to the container's own array, so the assignments below modify it in place;
        // nothing is copied back to the container afterwards.
        Object a[] = argo.getArray();
        a[0] = arg1;
        // length is written after the slot. If the assignment to a[0] throws, for instance on a
        // zero-length array, the count left over from the container's previous use stays in place.
        argo.length = 1;
        return argo;
    }

    /**
     * Two-value base case: arg1 goes to slot 0 and arg2 to slot 1, then length becomes 2; for
     * set("a", "b") the consumer sees ["a", "b"] over length() 2. set("a", someInteger) also ends
     * up here when the second argument is already an Integer object. Matching Integer to Object
     * needs no unboxing, and Java prefers that over set(Object, int).
     */
    public static Args set(Object arg1, Object arg2) {
        Args argo = getProviderInstance().getContainer();
        // Fetched once and used for both writes, so both values land in the same array even if a
        // subclass's getArray returns a new array on each call.
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        argo.length = 2;
        return argo;
    }

    /**
     * Three-value base case: writes slots 0 to 2 and sets length to 3. Each three-argument
     * overload with primitive parameters funnels here after boxing. For example, set("x", 4, true)
     * becomes set("x", Integer for 4, Boolean.TRUE) and yields length() 3.
     */
    public static Args set(Object arg1, Object arg2, Object arg3) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        argo.length = 3;
        return argo;
    }

    /**
     * Four-value base case, and the widest arity for which overloads with int, long, boolean or
     * double parameters exist; the container array needs at least four slots. set(1, 2L, false,
     * 3.5) is boxed to an Integer, a Long, Boolean.FALSE and a Double, and those are stored here
     * in that order.
     */
    public static Args set(Object arg1, Object arg2, Object arg3, Object arg4) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        a[3] = arg4;
        argo.length = 4;
        return argo;
    }

    /**
     * Five-value base case. From this arity up, only Object parameters exist, so primitive values
     * are boxed by the caller or by compiler autoboxing. Autoboxing uses Integer.valueOf and its
     * counterparts, so an int passed at this arity never reaches the provider's getIntegerObject,
     * unlike an int passed to a shorter overload.
     */
    public static Args set(
    	Object arg1, 
    	Object arg2, 
    	Object arg3, 
    	Object arg4, 
    	Object arg5) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        a[3] = arg4;
        a[4] = arg5;
        argo.length = 5;
        return argo;
    }

    /**
     * Six-value base case: slots 0 to 5 are written in argument order, so the provider's array
     * must have at least six entries. For set(a, b, c, d, e, f), the consumer sees length() 6 and
     * reads getArray()[5] as f.
     */
    public static Args set(
    	Object arg1, 
    	Object arg2, 
    	Object arg3,
    	Object arg4,
    	Object arg5,
    	Object arg6) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        a[3] = arg4;
        a[4] = arg5;
        a[5] = arg6;
        argo.length = 6;
        return argo;
    }

    /**
     * Seven-value base case with the same pattern: the slot index is the parameter number minus
     * one, so arg7 lands at index 6 and length becomes 7.
     */
    public static Args set(
    	Object arg1, 
    	Object arg2, 
    	Object arg3,
    	Object arg4,
    	Object arg5,
    	Object arg6,
    	Object arg7) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        a[3] = arg4;
        a[4] = arg5;
        a[5] = arg6;
        a[6] = arg7;
        argo.length = 7;
        return argo;
    }

    /**
     * Eight-value base case: a consumer gets arg1 through arg8 at indices 0 through 7, with
     * length() 8. This class does no type conversion at this arity; a boolean or number passed
     * here is boxed by the calling code, not by getBoolean or getInteger.
     */
    public static Args set(
    	Object arg1, 
    	Object arg2, 
    	Object arg3,
    	Object arg4,
    	Object arg5,
    	Object arg6,
    	Object arg7,
    	Object arg8) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        a[3] = arg4;
        a[4] = arg5;
        a[5] = arg6;
        a[6] = arg7;
        a[7] = arg8;
        argo.length = 8;
        return argo;
    }

    /**
     * Nine-value base case writing indices 0 to 8. Equal values are each written to their own
     * slot; nothing is merged, so set(x, x, x, x, x, x, x, x, x) yields nine references to x and
     * length() 9.
     */
    public static Args set(
    	Object arg1, 
    	Object arg2, 
    	Object arg3,
    	Object arg4,
    	Object arg5,
    	Object arg6,
    	Object arg7,
    	Object arg8,
    	Object arg9) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        a[3] = arg4;
        a[4] = arg5;
        a[5] = arg6;
        a[6] = arg7;
        a[7] = arg8;
        a[8] = arg9;
        argo.length = 9;
        return argo;
    }

    /**
     * Ten-value base case and the largest arity: the provider's array must have at least ten
     * slots, and no set overload takes eleven or more values. With an eight-slot array, the writes
     * to indices 0 through 7 succeed, the write to index 8 throws ArrayIndexOutOfBoundsException,
     * and length keeps its previous value.
     */
    public static Args set(
    	Object arg1, 
    	Object arg2, 
    	Object arg3,
    	Object arg4,
    	Object arg5,
    	Object arg6,
    	Object arg7,
    	Object arg8,
    	Object arg9,
    	Object arg10) {
        Args argo = getProviderInstance().getContainer();
        Object a[] = argo.getArray();
        a[0] = arg1;
        a[1] = arg2;
        a[2] = arg3;
        a[3] = arg4;
        a[4] = arg5;
        a[5] = arg6;
        a[6] = arg7;
        a[7] = arg8;
        a[8] = arg9;
        a[9] = arg10;
        // The count assigned here matches the number of slot assignments above, and the two must
        // be kept in step when editing any of these base cases.
        argo.length = 10;
        return argo;
    }

    /**
     * Boxes the trailing int through getInteger and forwards to the four-Object set. set("a", "b",
     * "c", 7) therefore stores the provider's Integer for 7 in slot 3, with length() 4. Arguments
     * are evaluated before the call, so getIntegerObject runs before getContainer. The forward
     * cannot loop back here: an Integer matches the Object parameter without unboxing, and Java
     * picks such overloads ahead of any that need unboxing.
     */
    public static Args set(Object arg1, Object arg2, Object arg3, int arg4) {
        return set(arg1, arg2, arg3, getInteger(arg4));
    }
    /**
     * new Long always allocates a fresh wrapper, so each call stores a distinct Long even for
     * equal values, and longs never go through the provider. set("a", "b", "c", 5L) puts a Long
     * equal to 5 in slot 3. Without the L suffix, the int overload would be chosen and slot 3
     * would hold an Integer.
     */
    public static Args set(Object arg1, Object arg2, Object arg3, long arg4) {
        return set(arg1, arg2, arg3, new Long(arg4));
    }
    /**
     * getBoolean returns one of the two shared constants, Boolean.TRUE or Boolean.FALSE, so the
     * value in slot 3 can be compared by identity with those constants.
     */
    public static Args set(Object arg1, Object arg2, Object arg3, boolean arg4) {
        return set(arg1, arg2, arg3, getBoolean(arg4));
    }
    /**
     * new Double preserves the exact double value, including NaN and negative zero: set("a", "b",
     * "c", -0.0) stores a Double whose doubleValue() is -0.0. A float argument widens to double
     * and also lands here, so 1.5f is stored as Double 1.5, not as a Float.
     */
    public static Args set(Object arg1, Object arg2, Object arg3, double arg4) {
        return set(arg1, arg2, arg3, new Double(arg4));
    }
    
    /**
     * Three-value form with an int last: set("x", "y", 3) gives slots ["x", "y", Integer 3] and
     * length() 3. A null Integer variable passed as the third argument does not come here. It
     * matches set(Object, Object, Object) without unboxing and is stored as null, so no unboxing
     * NullPointerException arises inside this class.
     */
    public static Args set(Object arg1, Object arg2, int arg3) {
        return set(arg1, arg2, getInteger(arg3));
    }

    /**
     * Only arg3 is converted; arg4 passes through unchanged, so an Integer object given as arg4 is
     * stored as that very object rather than re-boxed through the provider.
     */
    public static Args set(Object arg1, Object arg2, int arg3, Object arg4) {
        return set(arg1, arg2, getInteger(arg3),arg4);
    }

    /**
     * Both ints are boxed left to right, as Java evaluates arguments in order. set(o1, o2, 5, 6)
     * calls getIntegerObject(5) and then getIntegerObject(6), both before the four-Object set
     * fetches its container.
     */
    public static Args set(Object arg1, Object arg2, int arg3, int arg4) {
        return set(arg1, arg2, getInteger(arg3),getInteger(arg4));
    }
    /**
     * Mixed int and long: slot 2 gets the provider's Integer and slot 3 a new Long. A consumer
     * sees different wrapper classes even for equal numbers: set(o1, o2, 9, 9L) stores Integer 9
     * and Long 9, which are not equal under equals().
     */
    public static Args set(Object arg1, Object arg2, int arg3, long arg4) {
        return set(arg1, arg2, getInteger(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, Object arg2, int arg3, boolean arg4) {
        return set(arg1, arg2, getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, Object arg2, int arg3, double arg4) {
        return set(arg1, arg2, getInteger(arg3),new Double(arg4));
    }
    
    /**
     * A long in third position: set("a", "b", 5L) stores Long 5 in slot 2 with length() 3. A plain
     * int literal instead selects set(Object, Object, int), since int is more specific than long.
     * The literal suffix therefore decides the stored wrapper type.
     */
    public static Args set(Object arg1, Object arg2, long arg3) {
        return set(arg1, arg2, new Long(arg3));
    }

    /**
     * arg4 may be any reference, null included, and is stored unchanged in slot 3; only the long
     * is wrapped.
     */
    public static Args set(Object arg1, Object arg2, long arg3, Object arg4) {
        return set(arg1, arg2, new Long(arg3),arg4);
    }

    public static Args set(Object arg1, Object arg2, long arg3, int arg4) {
        return set(arg1, arg2, new Long(arg3), getInteger(arg4));
    }
    /**
     * Two new Long objects are created per call, one for each position, even when arg3 equals
     * arg4.
     */
    public static Args set(Object arg1, Object arg2, long arg3, long arg4) {
        return set(arg1, arg2, new Long(arg3), new Long(arg4));
    }
    public static Args set(Object arg1, Object arg2, long arg3, boolean arg4) {
        return set(arg1, arg2, new Long(arg3), getBoolean(arg4));
    }
    public static Args set(Object arg1, Object arg2, long arg3, double arg4) {
        return set(arg1, arg2, new Long(arg3), new Double(arg4));
    }
    
    /**
     * A boolean in third position becomes Boolean.TRUE or Boolean.FALSE in slot 2: set("a", "b",
     * false) yields ["a", "b", Boolean.FALSE] and length() 3. A Boolean object argument instead
     * resolves to the three-Object set and is stored as given.
     */
    public static Args set(Object arg1, Object arg2, boolean arg3) {
        return set(arg1, arg2, getBoolean(arg3));
    }

    public static Args set(Object arg1, Object arg2, boolean arg3, Object arg4) {
        return set(arg1, arg2, getBoolean(arg3),arg4);
    }

    public static Args set(Object arg1, Object arg2, boolean arg3, int arg4) {
        return set(arg1, arg2, getBoolean(arg3), getInteger(arg4));
    }
    public static Args set(Object arg1, Object arg2, boolean arg3, long arg4) {
        return set(arg1, arg2, getBoolean(arg3), new Long(arg4));
    }
    /**
     * The two booleans are mapped independently to the shared constants. set(o1, o2, true, true)
     * therefore stores the identical Boolean.TRUE instance in both slot 2 and slot 3.
     */
    public static Args set(Object arg1, Object arg2, boolean arg3, boolean arg4) {
        return set(arg1, arg2, getBoolean(arg3), getBoolean(arg4));
    }
    public static Args set(Object arg1, Object arg2, boolean arg3, double arg4) {
        return set(arg1, arg2, getBoolean(arg3), new Double(arg4));
    }
    
    /**
     * Reached by any third argument that widens to double but to no narrower overload's type,
     * notably float. set("a", "b", 2.5f) therefore stores Double 2.5 in slot 2.
     */
    public static Args set(Object arg1, Object arg2, double arg3) {
        return set(arg1, arg2, new Double(arg3));
    }

    public static Args set(Object arg1, Object arg2, double arg3, Object arg4) {
        return set(arg1, arg2, new Double(arg3),arg4);
    }

    public static Args set(Object arg1, Object arg2, double arg3, int arg4) {
        return set(arg1, arg2, new Double(arg3), getInteger(arg4));
    }
    public static Args set(Object arg1, Object arg2, double arg3, long arg4) {
        return set(arg1, arg2, new Double(arg3), new Long(arg4));
    }
    public static Args set(Object arg1, Object arg2, double arg3, boolean arg4) {
        return set(arg1, arg2, new Double(arg3), getBoolean(arg4));
    }
    /**
     * Each double is wrapped separately, so slots 2 and 3 hold two distinct Double objects even
     * for equal values.
     */
    public static Args set(Object arg1, Object arg2, double arg3, double arg4) {
        return set(arg1, arg2, new Double(arg3), new Double(arg4));
    }

    /**
     * Two-value form with an int second: set("count", 42) gives ["count", Integer 42] with
     * length() 2. A char argument also lands here, because widening is tried before boxing.
     * set("c", 'A') therefore stores Integer 65, not Character 'A', and byte and short values
     * likewise arrive as Integer.
     */
    public static Args set(Object arg1, int arg2) {
        return set(arg1, getInteger(arg2));
    }
    /**
     * The provider's Integer sits in slot 1 between two untouched references; set("a", 1, null)
     * stores null in slot 2 and still reports length() 3.
     */
    public static Args set(Object arg1, int arg2, Object arg3) {
        return set(arg1, getInteger(arg2),arg3);
    }
    /**
     * Four-value form with only the second argument primitive; arg3 and arg4 pass through. The
     * provider is consulted once for the Integer and once for the container.
     */
    public static Args set(Object arg1, int arg2, Object arg3, Object arg4) {
        return set(arg1, getInteger(arg2),arg3,arg4);
    }
    /**
     * Positions 2 and 4 both go through getInteger, so the provider sees getIntegerObject(arg2)
     * and then getIntegerObject(arg4), in that order.
     */
    public static Args set(Object arg1, int arg2, Object arg3, int arg4) {
        return set(arg1, getInteger(arg2),arg3,getInteger(arg4));
    }
    public static Args set(Object arg1, int arg2, Object arg3, long arg4) {
        return set(arg1, getInteger(arg2),arg3,new Long(arg4));
    }
    public static Args set(Object arg1, int arg2, Object arg3, boolean arg4) {
        return set(arg1, getInteger(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(Object arg1, int arg2, Object arg3, double arg4) {
        return set(arg1, getInteger(arg2),arg3,new Double(arg4));
    }
    /**
     * short and byte values widen into these int parameters. set("r", (short) 3, (byte) 4) stores
     * the provider's Integer 3 and Integer 4, not Short or Byte objects.
     */
    public static Args set(Object arg1, int arg2, int arg3) {
        return set(arg1, getInteger(arg2),getInteger(arg3));
    }
    public static Args set(Object arg1, int arg2, int arg3, Object arg4) {
        return set(arg1, getInteger(arg2),getInteger(arg3),arg4);
    }
    /**
     * Three getIntegerObject calls precede the container fetch. If the provider hands back one
     * shared Integer per value, set(o, 1, 1, 1) places the same object in slots 1 to 3.
     */
    public static Args set(Object arg1, int arg2, int arg3, int arg4) {
        return set(arg1, getInteger(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, int arg2, int arg3, long arg4) {
        return set(arg1, getInteger(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, int arg2, int arg3, boolean arg4) {
        return set(arg1, getInteger(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, int arg2, int arg3, double arg4) {
        return set(arg1, getInteger(arg2),getInteger(arg3),new Double(arg4));
    }
    /**
     * Mixed integral widths keep their declared types: set("a", 1, 1L) stores Integer 1 in slot 1
     * and Long 1 in slot 2. Only an expression of type long reaches the long parameter; an int
     * variable in the third position picks set(Object, int, int) instead.
     */
    public static Args set(Object arg1, int arg2, long arg3) {
        return set(arg1, getInteger(arg2),new Long(arg3));
    }
    public static Args set(Object arg1, int arg2, long arg3, Object arg4) {
        return set(arg1, getInteger(arg2),new Long(arg3),arg4);
    }
    public static Args set(Object arg1, int arg2, long arg3, int arg4) {
        return set(arg1, getInteger(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, int arg2, long arg3, long arg4) {
        return set(arg1, getInteger(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, int arg2, long arg3, boolean arg4) {
        return set(arg1, getInteger(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, int arg2, long arg3, double arg4) {
        return set(arg1, getInteger(arg2),new Long(arg3),new Double(arg4));
    }
    /**
     * set("flag", 0, true) yields ["flag", Integer 0, Boolean.TRUE] and length() 3; the boolean is
     * kept as a Boolean and never turned into a number.
     */
    public static Args set(Object arg1, int arg2, boolean arg3) {
        return set(arg1, getInteger(arg2),getBoolean(arg3));
    }
    public static Args set(Object arg1, int arg2, boolean arg3, Object arg4) {
        return set(arg1, getInteger(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(Object arg1, int arg2, boolean arg3, int arg4) {
        return set(arg1, getInteger(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, int arg2, boolean arg3, long arg4) {
        return set(arg1, getInteger(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, int arg2, boolean arg3, boolean arg4) {
        return set(arg1, getInteger(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, int arg2, boolean arg3, double arg4) {
        return set(arg1, getInteger(arg2),getBoolean(arg3),new Double(arg4));
    }
    /**
     * An int and a double are boxed to different classes, so set("r", 3, 3.0) stores Integer 3 and
     * Double 3.0 side by side, and those two are not equal under equals().
     */
    public static Args set(Object arg1, int arg2, double arg3) {
        return set(arg1, getInteger(arg2),new Double(arg3));
    }
    public static Args set(Object arg1, int arg2, double arg3, Object arg4) {
        return set(arg1, getInteger(arg2),new Double(arg3),arg4);
    }
    public static Args set(Object arg1, int arg2, double arg3, int arg4) {
        return set(arg1, getInteger(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, int arg2, double arg3, long arg4) {
        return set(arg1, getInteger(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, int arg2, double arg3, boolean arg4) {
        return set(arg1, getInteger(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, int arg2, double arg3, double arg4) {
        return set(arg1, getInteger(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * Stores a fresh Long in slot 1: set("bytes", 1024L) gives ["bytes", Long 1024] with length()
     * 2. An int argument in second position never reaches here while set(Object, int) exists, so
     * ints always arrive as Integer rather than Long.
     */
    public static Args set(Object arg1, long arg2) {
        return set(arg1, new Long(arg2));
    }
    public static Args set(Object arg1, long arg2, Object arg3) {
        return set(arg1, new Long(arg2),arg3);
    }
    public static Args set(Object arg1, long arg2, Object arg3, Object arg4) {
        return set(arg1, new Long(arg2),arg3,arg4);
    }
    public static Args set(Object arg1, long arg2, Object arg3, int arg4) {
        return set(arg1, new Long(arg2),arg3,getInteger(arg4));
    }
    public static Args set(Object arg1, long arg2, Object arg3, long arg4) {
        return set(arg1, new Long(arg2),arg3,new Long(arg4));
    }
    public static Args set(Object arg1, long arg2, Object arg3, boolean arg4) {
        return set(arg1, new Long(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(Object arg1, long arg2, Object arg3, double arg4) {
        return set(arg1, new Long(arg2),arg3,new Double(arg4));
    }
    /**
     * Boxing follows argument order: the Long for arg2 is allocated before the provider is asked
     * for arg3's Integer.
     */
    public static Args set(Object arg1, long arg2, int arg3) {
        return set(arg1, new Long(arg2),getInteger(arg3));
    }
    public static Args set(Object arg1, long arg2, int arg3, Object arg4) {
        return set(arg1, new Long(arg2),getInteger(arg3),arg4);
    }
    public static Args set(Object arg1, long arg2, int arg3, int arg4) {
        return set(arg1, new Long(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, long arg2, int arg3, long arg4) {
        return set(arg1, new Long(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, long arg2, int arg3, boolean arg4) {
        return set(arg1, new Long(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, long arg2, int arg3, double arg4) {
        return set(arg1, new Long(arg2),getInteger(arg3),new Double(arg4));
    }
    /**
     * Each long gets its own new Long and keeps its full 64-bit value, so Long.MAX_VALUE in either
     * position is stored unchanged.
     */
    public static Args set(Object arg1, long arg2, long arg3) {
        return set(arg1, new Long(arg2),new Long(arg3));
    }
    public static Args set(Object arg1, long arg2, long arg3, Object arg4) {
        return set(arg1, new Long(arg2),new Long(arg3),arg4);
    }
    public static Args set(Object arg1, long arg2, long arg3, int arg4) {
        return set(arg1, new Long(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, long arg2, long arg3, long arg4) {
        return set(arg1, new Long(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, long arg2, long arg3, boolean arg4) {
        return set(arg1, new Long(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, long arg2, long arg3, double arg4) {
        return set(arg1, new Long(arg2),new Long(arg3),new Double(arg4));
    }
    /**
     * set("size", 0L, false) stores Long 0 and Boolean.FALSE in slots 1 and 2. Only the long costs
     * an allocation, since the boolean maps to a shared constant.
     */
    public static Args set(Object arg1, long arg2, boolean arg3) {
        return set(arg1, new Long(arg2),getBoolean(arg3));
    }
    public static Args set(Object arg1, long arg2, boolean arg3, Object arg4) {
        return set(arg1, new Long(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(Object arg1, long arg2, boolean arg3, int arg4) {
        return set(arg1, new Long(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, long arg2, boolean arg3, long arg4) {
        return set(arg1, new Long(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, long arg2, boolean arg3, boolean arg4) {
        return set(arg1, new Long(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, long arg2, boolean arg3, double arg4) {
        return set(arg1, new Long(arg2),getBoolean(arg3),new Double(arg4));
    }
    /**
     * The long is not converted to double, so set(o, 7L, 7.0) keeps Long 7 and Double 7.0. Longs
     * above 2^53, which a double cannot hold exactly, keep every digit.
     */
    public static Args set(Object arg1, long arg2, double arg3) {
        return set(arg1, new Long(arg2),new Double(arg3));
    }
    public static Args set(Object arg1, long arg2, double arg3, Object arg4) {
        return set(arg1, new Long(arg2),new Double(arg3),arg4);
    }
    public static Args set(Object arg1, long arg2, double arg3, int arg4) {
        return set(arg1, new Long(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, long arg2, double arg3, long arg4) {
        return set(arg1, new Long(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, long arg2, double arg3, boolean arg4) {
        return set(arg1, new Long(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, long arg2, double arg3, double arg4) {
        return set(arg1, new Long(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set("enabled", true) puts Boolean.TRUE in slot 1 and reports length() 2. No object is
     * allocated for the boolean, because getBoolean returns a shared constant.
     */
    public static Args set(Object arg1, boolean arg2) {
        return set(arg1, getBoolean(arg2));
    }
    public static Args set(Object arg1, boolean arg2, Object arg3) {
        return set(arg1, getBoolean(arg2),arg3);
    }
    public static Args set(Object arg1, boolean arg2, Object arg3, Object arg4) {
        return set(arg1, getBoolean(arg2),arg3,arg4);
    }
    public static Args set(Object arg1, boolean arg2, Object arg3, int arg4) {
        return set(arg1, getBoolean(arg2),arg3,getInteger(arg4));
    }
    public static Args set(Object arg1, boolean arg2, Object arg3, long arg4) {
        return set(arg1, getBoolean(arg2),arg3,new Long(arg4));
    }
    public static Args set(Object arg1, boolean arg2, Object arg3, boolean arg4) {
        return set(arg1, getBoolean(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(Object arg1, boolean arg2, Object arg3, double arg4) {
        return set(arg1, getBoolean(arg2),arg3,new Double(arg4));
    }
    /**
     * The boolean conversion touches no provider, so only arg3 causes a getIntegerObject call
     * before the container is fetched.
     */
    public static Args set(Object arg1, boolean arg2, int arg3) {
        return set(arg1, getBoolean(arg2),getInteger(arg3));
    }
    public static Args set(Object arg1, boolean arg2, int arg3, Object arg4) {
        return set(arg1, getBoolean(arg2),getInteger(arg3),arg4);
    }
    public static Args set(Object arg1, boolean arg2, int arg3, int arg4) {
        return set(arg1, getBoolean(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, boolean arg2, int arg3, long arg4) {
        return set(arg1, getBoolean(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, boolean arg2, int arg3, boolean arg4) {
        return set(arg1, getBoolean(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, boolean arg2, int arg3, double arg4) {
        return set(arg1, getBoolean(arg2),getInteger(arg3),new Double(arg4));
    }
    /**
     * set("cached", true, 128L) produces ["cached", Boolean.TRUE, Long 128] with length() 3. The
     * provider is asked only for the container.
     */
    public static Args set(Object arg1, boolean arg2, long arg3) {
        return set(arg1, getBoolean(arg2),new Long(arg3));
    }
    public static Args set(Object arg1, boolean arg2, long arg3, Object arg4) {
        return set(arg1, getBoolean(arg2),new Long(arg3),arg4);
    }
    public static Args set(Object arg1, boolean arg2, long arg3, int arg4) {
        return set(arg1, getBoolean(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, boolean arg2, long arg3, long arg4) {
        return set(arg1, getBoolean(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, boolean arg2, long arg3, boolean arg4) {
        return set(arg1, getBoolean(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, boolean arg2, long arg3, double arg4) {
        return set(arg1, getBoolean(arg2),new Long(arg3),new Double(arg4));
    }
    /**
     * Each boolean is mapped on its own, so set(o, true, false) stores Boolean.TRUE in slot 1 and
     * Boolean.FALSE in slot 2.
     */
    public static Args set(Object arg1, boolean arg2, boolean arg3) {
        return set(arg1, getBoolean(arg2),getBoolean(arg3));
    }
    public static Args set(Object arg1, boolean arg2, boolean arg3, Object arg4) {
        return set(arg1, getBoolean(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(Object arg1, boolean arg2, boolean arg3, int arg4) {
        return set(arg1, getBoolean(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, boolean arg2, boolean arg3, long arg4) {
        return set(arg1, getBoolean(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, boolean arg2, boolean arg3, boolean arg4) {
        return set(arg1, getBoolean(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, boolean arg2, boolean arg3, double arg4) {
        return set(arg1, getBoolean(arg2),getBoolean(arg3),new Double(arg4));
    }
    /**
     * set("ok", true, 0.5) yields Boolean.TRUE in slot 1 and Double 0.5 in slot 2. A float third
     * argument would widen and be stored as a Double as well.
     */
    public static Args set(Object arg1, boolean arg2, double arg3) {
        return set(arg1, getBoolean(arg2),new Double(arg3));
    }
    public static Args set(Object arg1, boolean arg2, double arg3, Object arg4) {
        return set(arg1, getBoolean(arg2),new Double(arg3),arg4);
    }
    public static Args set(Object arg1, boolean arg2, double arg3, int arg4) {
        return set(arg1, getBoolean(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, boolean arg2, double arg3, long arg4) {
        return set(arg1, getBoolean(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, boolean arg2, double arg3, boolean arg4) {
        return set(arg1, getBoolean(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, boolean arg2, double arg3, double arg4) {
        return set(arg1, getBoolean(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set("ratio", 0.25) stores Double 0.25 in slot 1 with length() 2. Because float widens to
     * double and has no overload of its own, set("ratio", 0.25f) also arrives here and is stored
     * as a Double holding the float's exact value.
     */
    public static Args set(Object arg1, double arg2) {
        return set(arg1, new Double(arg2));
    }
    public static Args set(Object arg1, double arg2, Object arg3) {
        return set(arg1, new Double(arg2),arg3);
    }
    public static Args set(Object arg1, double arg2, Object arg3, Object arg4) {
        return set(arg1, new Double(arg2),arg3,arg4);
    }
    public static Args set(Object arg1, double arg2, Object arg3, int arg4) {
        return set(arg1, new Double(arg2),arg3,getInteger(arg4));
    }
    public static Args set(Object arg1, double arg2, Object arg3, long arg4) {
        return set(arg1, new Double(arg2),arg3,new Long(arg4));
    }
    public static Args set(Object arg1, double arg2, Object arg3, boolean arg4) {
        return set(arg1, new Double(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(Object arg1, double arg2, Object arg3, double arg4) {
        return set(arg1, new Double(arg2),arg3,new Double(arg4));
    }
    /**
     * set("pct", 99.5, 3) stores Double 99.5 and Integer 3 in slots 1 and 2. The int is not
     * widened to double, because this overload is the most specific match.
     */
    public static Args set(Object arg1, double arg2, int arg3) {
        return set(arg1, new Double(arg2),getInteger(arg3));
    }
    public static Args set(Object arg1, double arg2, int arg3, Object arg4) {
        return set(arg1, new Double(arg2),getInteger(arg3),arg4);
    }
    public static Args set(Object arg1, double arg2, int arg3, int arg4) {
        return set(arg1, new Double(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, double arg2, int arg3, long arg4) {
        return set(arg1, new Double(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, double arg2, int arg3, boolean arg4) {
        return set(arg1, new Double(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, double arg2, int arg3, double arg4) {
        return set(arg1, new Double(arg2),getInteger(arg3),new Double(arg4));
    }
    /**
     * set(o, 1.5, 2L) keeps the long as Long 2 rather than folding it into the double, so slot 1
     * holds a Double and slot 2 a Long.
     */
    public static Args set(Object arg1, double arg2, long arg3) {
        return set(arg1, new Double(arg2),new Long(arg3));
    }
    public static Args set(Object arg1, double arg2, long arg3, Object arg4) {
        return set(arg1, new Double(arg2),new Long(arg3),arg4);
    }
    public static Args set(Object arg1, double arg2, long arg3, int arg4) {
        return set(arg1, new Double(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, double arg2, long arg3, long arg4) {
        return set(arg1, new Double(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, double arg2, long arg3, boolean arg4) {
        return set(arg1, new Double(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, double arg2, long arg3, double arg4) {
        return set(arg1, new Double(arg2),new Long(arg3),new Double(arg4));
    }
    /**
     * set(o, 0.0, true) stores Double 0.0 and Boolean.TRUE. The double's sign is kept, so a stored
     * -0.0 is not equal to a stored 0.0 under Double.equals.
     */
    public static Args set(Object arg1, double arg2, boolean arg3) {
        return set(arg1, new Double(arg2),getBoolean(arg3));
    }
    public static Args set(Object arg1, double arg2, boolean arg3, Object arg4) {
        return set(arg1, new Double(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(Object arg1, double arg2, boolean arg3, int arg4) {
        return set(arg1, new Double(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, double arg2, boolean arg3, long arg4) {
        return set(arg1, new Double(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, double arg2, boolean arg3, boolean arg4) {
        return set(arg1, new Double(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, double arg2, boolean arg3, double arg4) {
        return set(arg1, new Double(arg2),getBoolean(arg3),new Double(arg4));
    }
    /**
     * Two Double objects are allocated per call. NaN in either position is kept as a Double
     * holding NaN.
     */
    public static Args set(Object arg1, double arg2, double arg3) {
        return set(arg1, new Double(arg2),new Double(arg3));
    }
    public static Args set(Object arg1, double arg2, double arg3, Object arg4) {
        return set(arg1, new Double(arg2),new Double(arg3),arg4);
    }
    public static Args set(Object arg1, double arg2, double arg3, int arg4) {
        return set(arg1, new Double(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(Object arg1, double arg2, double arg3, long arg4) {
        return set(arg1, new Double(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(Object arg1, double arg2, double arg3, boolean arg4) {
        return set(arg1, new Double(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(Object arg1, double arg2, double arg3, double arg4) {
        return set(arg1, new Double(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * A lone int: set(5) stores the provider's Integer for 5 at slot 0, with length() 1. A char
     * also resolves here by widening, so set('x') stores an Integer holding the char's numeric
     * value rather than a Character.
     */
    public static Args set(int arg1) {
        return set(getInteger(arg1));
    }
    /**
     * The int is boxed before the container is obtained, so with an int first, the provider's
     * getIntegerObject runs ahead of getContainer in the same call.
     */
    public static Args set(int arg1, Object arg2) {
        return set(getInteger(arg1), arg2);
    }
    
    public static Args set(int arg1, Object arg2, Object arg3) {
        return set(getInteger(arg1), arg2, arg3);
    }
    
    public static Args set(int arg1, Object arg2, Object arg3, Object arg4) {
        return set(getInteger(arg1), arg2, arg3, arg4);
    }
    
    /**
     * Ints at both ends are boxed in argument order, so set(1, a, b, 2) stores Integer 1, a, b and
     * Integer 2, with length() 4.
     */
    public static Args set(
    	int arg1, 
    	Object arg2, 
    	Object arg3, 
    	int arg4) {
        return set(getInteger(arg1), arg2, arg3, getInteger(arg4));
    }
    public static Args set(
    	int arg1, 
    	Object arg2, 
    	Object arg3, 
    	long arg4) {
        return set(getInteger(arg1), arg2, arg3, new Long(arg4));
    }
    public static Args set(
    	int arg1, 
    	Object arg2, 
    	Object arg3, 
    	boolean arg4) {
        return set(getInteger(arg1), arg2, arg3, getBoolean(arg4));
    }
    public static Args set(
    	int arg1, 
    	Object arg2, 
    	Object arg3, 
    	double arg4) {
        return set(getInteger(arg1), arg2, arg3, new Double(arg4));
    }
    
    /**
     * set(0, "mid", 0) places two provider Integers around an untouched reference. Whether slots 0
     * and 2 hold the same object depends on what getIntegerObject returns.
     */
    public static Args set(int arg1, Object arg2, int arg3) {
        return set(getInteger(arg1), arg2, getInteger(arg3));
    }

    public static Args set(int arg1, Object arg2, int arg3, Object arg4) {
        return set(getInteger(arg1), arg2, getInteger(arg3),arg4);
    }

    public static Args set(int arg1, Object arg2, int arg3, int arg4) {
        return set(getInteger(arg1), arg2, getInteger(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, Object arg2, int arg3, long arg4) {
        return set(getInteger(arg1), arg2, getInteger(arg3),new Long(arg4));
    }
    public static Args set(int arg1, Object arg2, int arg3, boolean arg4) {
        return set(getInteger(arg1), arg2, getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, Object arg2, int arg3, double arg4) {
        return set(getInteger(arg1), arg2, getInteger(arg3),new Double(arg4));
    }
    
    /**
     * set(1, o, 2L) stores the provider's Integer 1, o unchanged, and Long 2, with length() 3.
     * Only the int goes through getIntegerObject.
     */
    public static Args set(int arg1, Object arg2, long arg3) {
        return set(getInteger(arg1), arg2, new Long(arg3));
    }

    public static Args set(int arg1, Object arg2, long arg3, Object arg4) {
        return set(getInteger(arg1), arg2, new Long(arg3),arg4);
    }

    public static Args set(int arg1, Object arg2, long arg3, int arg4) {
        return set(getInteger(arg1), arg2, new Long(arg3), getInteger(arg4));
    }
    public static Args set(int arg1, Object arg2, long arg3, long arg4) {
        return set(getInteger(arg1), arg2, new Long(arg3), new Long(arg4));
    }
    public static Args set(int arg1, Object arg2, long arg3, boolean arg4) {
        return set(getInteger(arg1), arg2, new Long(arg3), getBoolean(arg4));
    }
    public static Args set(int arg1, Object arg2, long arg3, double arg4) {
        return set(getInteger(arg1), arg2, new Long(arg3), new Double(arg4));
    }
    
    /**
     * set(0, o, true) stores the provider's Integer 0, then o, then the shared Boolean.TRUE, with
     * length() 3.
     */
    public static Args set(int arg1, Object arg2, boolean arg3) {
        return set(getInteger(arg1), arg2, getBoolean(arg3));
    }

    public static Args set(int arg1, Object arg2, boolean arg3, Object arg4) {
        return set(getInteger(arg1), arg2, getBoolean(arg3),arg4);
    }

    public static Args set(int arg1, Object arg2, boolean arg3, int arg4) {
        return set(getInteger(arg1), arg2, getBoolean(arg3), getInteger(arg4));
    }
    public static Args set(int arg1, Object arg2, boolean arg3, long arg4) {
        return set(getInteger(arg1), arg2, getBoolean(arg3), new Long(arg4));
    }
    public static Args set(int arg1, Object arg2, boolean arg3, boolean arg4) {
        return set(getInteger(arg1), arg2, getBoolean(arg3), getBoolean(arg4));
    }
    public static Args set(int arg1, Object arg2, boolean arg3, double arg4) {
        return set(getInteger(arg1), arg2, getBoolean(arg3), new Double(arg4));
    }
    
    /**
     * set(4, o, 0.5) stores the provider's Integer 4, o, and a new Double 0.5; a float third
     * argument would also widen into this overload.
     */
    public static Args set(int arg1, Object arg2, double arg3) {
        return set(getInteger(arg1), arg2, new Double(arg3));
    }

    public static Args set(int arg1, Object arg2, double arg3, Object arg4) {
        return set(getInteger(arg1), arg2, new Double(arg3),arg4);
    }

    public static Args set(int arg1, Object arg2, double arg3, int arg4) {
        return set(getInteger(arg1), arg2, new Double(arg3), getInteger(arg4));
    }
    public static Args set(int arg1, Object arg2, double arg3, long arg4) {
        return set(getInteger(arg1), arg2, new Double(arg3), new Long(arg4));
    }
    public static Args set(int arg1, Object arg2, double arg3, boolean arg4) {
        return set(getInteger(arg1), arg2, new Double(arg3), getBoolean(arg4));
    }
    public static Args set(int arg1, Object arg2, double arg3, double arg4) {
        return set(getInteger(arg1), arg2, new Double(arg3), new Double(arg4));
    }

    /**
     * set(3, 4) yields [Integer 3, Integer 4] and length() 2, with two provider calls. Passing 3
     * and 4L instead selects set(int, long) and stores a Long in slot 1.
     */
    public static Args set(int arg1, int arg2) {
        return set(getInteger(arg1), getInteger(arg2));
    }
    public static Args set(int arg1, int arg2, Object arg3) {
        return set(getInteger(arg1), getInteger(arg2),arg3);
    }
    public static Args set(int arg1, int arg2, Object arg3, Object arg4) {
        return set(getInteger(arg1), getInteger(arg2),arg3,arg4);
    }
    public static Args set(int arg1, int arg2, Object arg3, int arg4) {
        return set(getInteger(arg1), getInteger(arg2),arg3,getInteger(arg4));
    }
    public static Args set(int arg1, int arg2, Object arg3, long arg4) {
        return set(getInteger(arg1), getInteger(arg2),arg3,new Long(arg4));
    }
    public static Args set(int arg1, int arg2, Object arg3, boolean arg4) {
        return set(getInteger(arg1), getInteger(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(int arg1, int arg2, Object arg3, double arg4) {
        return set(getInteger(arg1), getInteger(arg2),arg3,new Double(arg4));
    }
    /**
     * Three ints mean three getIntegerObject calls, for arg1, arg2 and arg3 in that order, all
     * made before the three-Object set runs.
     */
    public static Args set(int arg1, int arg2, int arg3) {
        return set(getInteger(arg1), getInteger(arg2),getInteger(arg3));
    }
    public static Args set(int arg1, int arg2, int arg3, Object arg4) {
        return set(getInteger(arg1), getInteger(arg2),getInteger(arg3),arg4);
    }
    /**
     * The all-int four-value form makes four provider calls for Integers and then one for the
     * container. set(1, 2, 3, 4) ends as four boxed values in slots 0 to 3, with length() 4.
     */
    public static Args set(int arg1, int arg2, int arg3, int arg4) {
        return set(getInteger(arg1), getInteger(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, int arg2, int arg3, long arg4) {
        return set(getInteger(arg1), getInteger(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(int arg1, int arg2, int arg3, boolean arg4) {
        return set(getInteger(arg1), getInteger(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, int arg2, int arg3, double arg4) {
        return set(getInteger(arg1), getInteger(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(int arg1, int arg2, long arg3) {
        return set(getInteger(arg1), getInteger(arg2),new Long(arg3));
    }
    public static Args set(int arg1, int arg2, long arg3, Object arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Long(arg3),arg4);
    }
    public static Args set(int arg1, int arg2, long arg3, int arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, int arg2, long arg3, long arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(int arg1, int arg2, long arg3, boolean arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, int arg2, long arg3, double arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(int arg1, int arg2, boolean arg3) {
        return set(getInteger(arg1), getInteger(arg2),getBoolean(arg3));
    }
    public static Args set(int arg1, int arg2, boolean arg3, Object arg4) {
        return set(getInteger(arg1), getInteger(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(int arg1, int arg2, boolean arg3, int arg4) {
        return set(getInteger(arg1), getInteger(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, int arg2, boolean arg3, long arg4) {
        return set(getInteger(arg1), getInteger(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(int arg1, int arg2, boolean arg3, boolean arg4) {
        return set(getInteger(arg1), getInteger(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, int arg2, boolean arg3, double arg4) {
        return set(getInteger(arg1), getInteger(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(int arg1, int arg2, double arg3) {
        return set(getInteger(arg1), getInteger(arg2),new Double(arg3));
    }
    public static Args set(int arg1, int arg2, double arg3, Object arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Double(arg3),arg4);
    }
    public static Args set(int arg1, int arg2, double arg3, int arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, int arg2, double arg3, long arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(int arg1, int arg2, double arg3, boolean arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, int arg2, double arg3, double arg4) {
        return set(getInteger(arg1), getInteger(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * Mixed widths stay distinct: set(32, 1L << 32) stores Integer 32 and Long 4294967296. The
     * second value lies beyond int range, which is why it needs the long parameter.
     */
    public static Args set(int arg1, long arg2) {
        return set(getInteger(arg1), new Long(arg2));
    }
    public static Args set(int arg1, long arg2, Object arg3) {
        return set(getInteger(arg1), new Long(arg2),arg3);
    }
    public static Args set(int arg1, long arg2, Object arg3, Object arg4) {
        return set(getInteger(arg1), new Long(arg2),arg3,arg4);
    }
    public static Args set(int arg1, long arg2, Object arg3, int arg4) {
        return set(getInteger(arg1), new Long(arg2),arg3,getInteger(arg4));
    }
    public static Args set(int arg1, long arg2, Object arg3, long arg4) {
        return set(getInteger(arg1), new Long(arg2),arg3,new Long(arg4));
    }
    public static Args set(int arg1, long arg2, Object arg3, boolean arg4) {
        return set(getInteger(arg1), new Long(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(int arg1, long arg2, Object arg3, double arg4) {
        return set(getInteger(arg1), new Long(arg2),arg3,new Double(arg4));
    }
    public static Args set(int arg1, long arg2, int arg3) {
        return set(getInteger(arg1), new Long(arg2),getInteger(arg3));
    }
    public static Args set(int arg1, long arg2, int arg3, Object arg4) {
        return set(getInteger(arg1), new Long(arg2),getInteger(arg3),arg4);
    }
    public static Args set(int arg1, long arg2, int arg3, int arg4) {
        return set(getInteger(arg1), new Long(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, long arg2, int arg3, long arg4) {
        return set(getInteger(arg1), new Long(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(int arg1, long arg2, int arg3, boolean arg4) {
        return set(getInteger(arg1), new Long(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, long arg2, int arg3, double arg4) {
        return set(getInteger(arg1), new Long(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(int arg1, long arg2, long arg3) {
        return set(getInteger(arg1), new Long(arg2),new Long(arg3));
    }
    public static Args set(int arg1, long arg2, long arg3, Object arg4) {
        return set(getInteger(arg1), new Long(arg2),new Long(arg3),arg4);
    }
    public static Args set(int arg1, long arg2, long arg3, int arg4) {
        return set(getInteger(arg1), new Long(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, long arg2, long arg3, long arg4) {
        return set(getInteger(arg1), new Long(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(int arg1, long arg2, long arg3, boolean arg4) {
        return set(getInteger(arg1), new Long(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, long arg2, long arg3, double arg4) {
        return set(getInteger(arg1), new Long(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(int arg1, long arg2, boolean arg3) {
        return set(getInteger(arg1), new Long(arg2),getBoolean(arg3));
    }
    public static Args set(int arg1, long arg2, boolean arg3, Object arg4) {
        return set(getInteger(arg1), new Long(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(int arg1, long arg2, boolean arg3, int arg4) {
        return set(getInteger(arg1), new Long(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, long arg2, boolean arg3, long arg4) {
        return set(getInteger(arg1), new Long(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(int arg1, long arg2, boolean arg3, boolean arg4) {
        return set(getInteger(arg1), new Long(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, long arg2, boolean arg3, double arg4) {
        return set(getInteger(arg1), new Long(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(int arg1, long arg2, double arg3) {
        return set(getInteger(arg1), new Long(arg2),new Double(arg3));
    }
    public static Args set(int arg1, long arg2, double arg3, Object arg4) {
        return set(getInteger(arg1), new Long(arg2),new Double(arg3),arg4);
    }
    public static Args set(int arg1, long arg2, double arg3, int arg4) {
        return set(getInteger(arg1), new Long(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, long arg2, double arg3, long arg4) {
        return set(getInteger(arg1), new Long(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(int arg1, long arg2, double arg3, boolean arg4) {
        return set(getInteger(arg1), new Long(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, long arg2, double arg3, double arg4) {
        return set(getInteger(arg1), new Long(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(7, false) stores the provider's Integer 7 and the shared Boolean.FALSE, with length() 2.
     */
    public static Args set(int arg1, boolean arg2) {
        return set(getInteger(arg1), getBoolean(arg2));
    }
    public static Args set(int arg1, boolean arg2, Object arg3) {
        return set(getInteger(arg1), getBoolean(arg2),arg3);
    }
    public static Args set(int arg1, boolean arg2, Object arg3, Object arg4) {
        return set(getInteger(arg1), getBoolean(arg2),arg3,arg4);
    }
    public static Args set(int arg1, boolean arg2, Object arg3, int arg4) {
        return set(getInteger(arg1), getBoolean(arg2),arg3,getInteger(arg4));
    }
    public static Args set(int arg1, boolean arg2, Object arg3, long arg4) {
        return set(getInteger(arg1), getBoolean(arg2),arg3,new Long(arg4));
    }
    public static Args set(int arg1, boolean arg2, Object arg3, boolean arg4) {
        return set(getInteger(arg1), getBoolean(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(int arg1, boolean arg2, Object arg3, double arg4) {
        return set(getInteger(arg1), getBoolean(arg2),arg3,new Double(arg4));
    }
    public static Args set(int arg1, boolean arg2, int arg3) {
        return set(getInteger(arg1), getBoolean(arg2),getInteger(arg3));
    }
    public static Args set(int arg1, boolean arg2, int arg3, Object arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getInteger(arg3),arg4);
    }
    public static Args set(int arg1, boolean arg2, int arg3, int arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, boolean arg2, int arg3, long arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(int arg1, boolean arg2, int arg3, boolean arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, boolean arg2, int arg3, double arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(int arg1, boolean arg2, long arg3) {
        return set(getInteger(arg1), getBoolean(arg2),new Long(arg3));
    }
    public static Args set(int arg1, boolean arg2, long arg3, Object arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Long(arg3),arg4);
    }
    public static Args set(int arg1, boolean arg2, long arg3, int arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, boolean arg2, long arg3, long arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(int arg1, boolean arg2, long arg3, boolean arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, boolean arg2, long arg3, double arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(int arg1, boolean arg2, boolean arg3) {
        return set(getInteger(arg1), getBoolean(arg2),getBoolean(arg3));
    }
    public static Args set(int arg1, boolean arg2, boolean arg3, Object arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(int arg1, boolean arg2, boolean arg3, int arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, boolean arg2, boolean arg3, long arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(int arg1, boolean arg2, boolean arg3, boolean arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, boolean arg2, boolean arg3, double arg4) {
        return set(getInteger(arg1), getBoolean(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(int arg1, boolean arg2, double arg3) {
        return set(getInteger(arg1), getBoolean(arg2),new Double(arg3));
    }
    public static Args set(int arg1, boolean arg2, double arg3, Object arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Double(arg3),arg4);
    }
    public static Args set(int arg1, boolean arg2, double arg3, int arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, boolean arg2, double arg3, long arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(int arg1, boolean arg2, double arg3, boolean arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, boolean arg2, double arg3, double arg4) {
        return set(getInteger(arg1), getBoolean(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(2, 0.5) stores Integer 2 and Double 0.5. A float expression as arg2 would widen to
     * double and still select this overload.
     */
    public static Args set(int arg1, double arg2) {
        return set(getInteger(arg1), new Double(arg2));
    }
    public static Args set(int arg1, double arg2, Object arg3) {
        return set(getInteger(arg1), new Double(arg2),arg3);
    }
    public static Args set(int arg1, double arg2, Object arg3, Object arg4) {
        return set(getInteger(arg1), new Double(arg2),arg3,arg4);
    }
    public static Args set(int arg1, double arg2, Object arg3, int arg4) {
        return set(getInteger(arg1), new Double(arg2),arg3,getInteger(arg4));
    }
    public static Args set(int arg1, double arg2, Object arg3, long arg4) {
        return set(getInteger(arg1), new Double(arg2),arg3,new Long(arg4));
    }
    public static Args set(int arg1, double arg2, Object arg3, boolean arg4) {
        return set(getInteger(arg1), new Double(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(int arg1, double arg2, Object arg3, double arg4) {
        return set(getInteger(arg1), new Double(arg2),arg3,new Double(arg4));
    }
    public static Args set(int arg1, double arg2, int arg3) {
        return set(getInteger(arg1), new Double(arg2),getInteger(arg3));
    }
    public static Args set(int arg1, double arg2, int arg3, Object arg4) {
        return set(getInteger(arg1), new Double(arg2),getInteger(arg3),arg4);
    }
    public static Args set(int arg1, double arg2, int arg3, int arg4) {
        return set(getInteger(arg1), new Double(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, double arg2, int arg3, long arg4) {
        return set(getInteger(arg1), new Double(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(int arg1, double arg2, int arg3, boolean arg4) {
        return set(getInteger(arg1), new Double(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, double arg2, int arg3, double arg4) {
        return set(getInteger(arg1), new Double(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(int arg1, double arg2, long arg3) {
        return set(getInteger(arg1), new Double(arg2),new Long(arg3));
    }
    public static Args set(int arg1, double arg2, long arg3, Object arg4) {
        return set(getInteger(arg1), new Double(arg2),new Long(arg3),arg4);
    }
    public static Args set(int arg1, double arg2, long arg3, int arg4) {
        return set(getInteger(arg1), new Double(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, double arg2, long arg3, long arg4) {
        return set(getInteger(arg1), new Double(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(int arg1, double arg2, long arg3, boolean arg4) {
        return set(getInteger(arg1), new Double(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, double arg2, long arg3, double arg4) {
        return set(getInteger(arg1), new Double(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(int arg1, double arg2, boolean arg3) {
        return set(getInteger(arg1), new Double(arg2),getBoolean(arg3));
    }
    public static Args set(int arg1, double arg2, boolean arg3, Object arg4) {
        return set(getInteger(arg1), new Double(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(int arg1, double arg2, boolean arg3, int arg4) {
        return set(getInteger(arg1), new Double(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, double arg2, boolean arg3, long arg4) {
        return set(getInteger(arg1), new Double(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(int arg1, double arg2, boolean arg3, boolean arg4) {
        return set(getInteger(arg1), new Double(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, double arg2, boolean arg3, double arg4) {
        return set(getInteger(arg1), new Double(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(int arg1, double arg2, double arg3) {
        return set(getInteger(arg1), new Double(arg2),new Double(arg3));
    }
    public static Args set(int arg1, double arg2, double arg3, Object arg4) {
        return set(getInteger(arg1), new Double(arg2),new Double(arg3),arg4);
    }
    public static Args set(int arg1, double arg2, double arg3, int arg4) {
        return set(getInteger(arg1), new Double(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(int arg1, double arg2, double arg3, long arg4) {
        return set(getInteger(arg1), new Double(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(int arg1, double arg2, double arg3, boolean arg4) {
        return set(getInteger(arg1), new Double(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(int arg1, double arg2, double arg3, double arg4) {
        return set(getInteger(arg1), new Double(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(10L) stores a new Long 10 at slot 0. An int value never reaches this method while
     * set(int) exists, since int is the more specific match.
     */
    public static Args set(long arg1) {
        return set(new Long(arg1));
    }
    public static Args set(long arg1, Object arg2) {
        return set(new Long(arg1), arg2);
    }
    public static Args set(long arg1, Object arg2, Object arg3) {
        return set(new Long(arg1), arg2, arg3);
    }
    public static Args set(long arg1, Object arg2, Object arg3, Object arg4) {
        return set(new Long(arg1), arg2, arg3, arg4);
    }
    public static Args set(long arg1, Object arg2, Object arg3, int arg4) {
        return set(new Long(arg1), arg2, arg3, getInteger(arg4));
    }
    public static Args set(long arg1, Object arg2, Object arg3, long arg4) {
        return set(new Long(arg1), arg2, arg3, new Long(arg4));
    }
    public static Args set(long arg1, Object arg2, Object arg3, boolean arg4) {
        return set(new Long(arg1), arg2, arg3, getBoolean(arg4));
    }
    public static Args set(long arg1, Object arg2, Object arg3, double arg4) {
        return set(new Long(arg1), arg2, arg3, new Double(arg4));
    }
    /**
     * set(9L, o, 9) stores Long 9 at slot 0 and the provider's Integer 9 at slot 2; the two
     * numbers share a value but not a wrapper class.
     */
    public static Args set(long arg1, Object arg2, int arg3) {
        return set(new Long(arg1), arg2, getInteger(arg3));
    }

    public static Args set(long arg1, Object arg2, int arg3, Object arg4) {
        return set(new Long(arg1), arg2, getInteger(arg3),arg4);
    }

    public static Args set(long arg1, Object arg2, int arg3, int arg4) {
        return set(new Long(arg1), arg2, getInteger(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, Object arg2, int arg3, long arg4) {
        return set(new Long(arg1), arg2, getInteger(arg3),new Long(arg4));
    }
    public static Args set(long arg1, Object arg2, int arg3, boolean arg4) {
        return set(new Long(arg1), arg2, getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, Object arg2, int arg3, double arg4) {
        return set(new Long(arg1), arg2, getInteger(arg3),new Double(arg4));
    }
    public static Args set(long arg1, Object arg2, long arg3) {
        return set(new Long(arg1), arg2, new Long(arg3));
    }

    public static Args set(long arg1, Object arg2, long arg3, Object arg4) {
        return set(new Long(arg1), arg2, new Long(arg3),arg4);
    }

    public static Args set(long arg1, Object arg2, long arg3, int arg4) {
        return set(new Long(arg1), arg2, new Long(arg3), getInteger(arg4));
    }
    public static Args set(long arg1, Object arg2, long arg3, long arg4) {
        return set(new Long(arg1), arg2, new Long(arg3), new Long(arg4));
    }
    public static Args set(long arg1, Object arg2, long arg3, boolean arg4) {
        return set(new Long(arg1), arg2, new Long(arg3), getBoolean(arg4));
    }
    public static Args set(long arg1, Object arg2, long arg3, double arg4) {
        return set(new Long(arg1), arg2, new Long(arg3), new Double(arg4));
    }
    
    public static Args set(long arg1, Object arg2, boolean arg3) {
        return set(new Long(arg1), arg2, getBoolean(arg3));
    }

    public static Args set(long arg1, Object arg2, boolean arg3, Object arg4) {
        return set(new Long(arg1), arg2, getBoolean(arg3),arg4);
    }

    public static Args set(long arg1, Object arg2, boolean arg3, int arg4) {
        return set(new Long(arg1), arg2, getBoolean(arg3), getInteger(arg4));
    }
    public static Args set(long arg1, Object arg2, boolean arg3, long arg4) {
        return set(new Long(arg1), arg2, getBoolean(arg3), new Long(arg4));
    }
    public static Args set(long arg1, Object arg2, boolean arg3, boolean arg4) {
        return set(new Long(arg1), arg2, getBoolean(arg3), getBoolean(arg4));
    }
    public static Args set(long arg1, Object arg2, boolean arg3, double arg4) {
        return set(new Long(arg1), arg2, getBoolean(arg3), new Double(arg4));
    }
    
    public static Args set(long arg1, Object arg2, double arg3) {
        return set(new Long(arg1), arg2, new Double(arg3));
    }

    public static Args set(long arg1, Object arg2, double arg3, Object arg4) {
        return set(new Long(arg1), arg2, new Double(arg3),arg4);
    }

    public static Args set(long arg1, Object arg2, double arg3, int arg4) {
        return set(new Long(arg1), arg2, new Double(arg3), getInteger(arg4));
    }
    public static Args set(long arg1, Object arg2, double arg3, long arg4) {
        return set(new Long(arg1), arg2, new Double(arg3), new Long(arg4));
    }
    public static Args set(long arg1, Object arg2, double arg3, boolean arg4) {
        return set(new Long(arg1), arg2, new Double(arg3), getBoolean(arg4));
    }
    public static Args set(long arg1, Object arg2, double arg3, double arg4) {
        return set(new Long(arg1), arg2, new Double(arg3), new Double(arg4));
    }

    /**
     * The long is wrapped first, then getInteger asks the provider, so on this path the Long
     * allocation comes before any provider call.
     */
    public static Args set(long arg1, int arg2) {
        return set(new Long(arg1), getInteger(arg2));
    }
    public static Args set(long arg1, int arg2, Object arg3) {
        return set(new Long(arg1), getInteger(arg2),arg3);
    }
    public static Args set(long arg1, int arg2, Object arg3, Object arg4) {
        return set(new Long(arg1), getInteger(arg2),arg3,arg4);
    }
    public static Args set(long arg1, int arg2, Object arg3, int arg4) {
        return set(new Long(arg1), getInteger(arg2),arg3,getInteger(arg4));
    }
    public static Args set(long arg1, int arg2, Object arg3, long arg4) {
        return set(new Long(arg1), getInteger(arg2),arg3,new Long(arg4));
    }
    public static Args set(long arg1, int arg2, Object arg3, boolean arg4) {
        return set(new Long(arg1), getInteger(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(long arg1, int arg2, Object arg3, double arg4) {
        return set(new Long(arg1), getInteger(arg2),arg3,new Double(arg4));
    }
    public static Args set(long arg1, int arg2, int arg3) {
        return set(new Long(arg1), getInteger(arg2),getInteger(arg3));
    }
    public static Args set(long arg1, int arg2, int arg3, Object arg4) {
        return set(new Long(arg1), getInteger(arg2),getInteger(arg3),arg4);
    }
    public static Args set(long arg1, int arg2, int arg3, int arg4) {
        return set(new Long(arg1), getInteger(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, int arg2, int arg3, long arg4) {
        return set(new Long(arg1), getInteger(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(long arg1, int arg2, int arg3, boolean arg4) {
        return set(new Long(arg1), getInteger(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, int arg2, int arg3, double arg4) {
        return set(new Long(arg1), getInteger(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(long arg1, int arg2, long arg3) {
        return set(new Long(arg1), getInteger(arg2),new Long(arg3));
    }
    public static Args set(long arg1, int arg2, long arg3, Object arg4) {
        return set(new Long(arg1), getInteger(arg2),new Long(arg3),arg4);
    }
    public static Args set(long arg1, int arg2, long arg3, int arg4) {
        return set(new Long(arg1), getInteger(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, int arg2, long arg3, long arg4) {
        return set(new Long(arg1), getInteger(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(long arg1, int arg2, long arg3, boolean arg4) {
        return set(new Long(arg1), getInteger(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, int arg2, long arg3, double arg4) {
        return set(new Long(arg1), getInteger(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(long arg1, int arg2, boolean arg3) {
        return set(new Long(arg1), getInteger(arg2),getBoolean(arg3));
    }
    public static Args set(long arg1, int arg2, boolean arg3, Object arg4) {
        return set(new Long(arg1), getInteger(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(long arg1, int arg2, boolean arg3, int arg4) {
        return set(new Long(arg1), getInteger(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, int arg2, boolean arg3, long arg4) {
        return set(new Long(arg1), getInteger(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(long arg1, int arg2, boolean arg3, boolean arg4) {
        return set(new Long(arg1), getInteger(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, int arg2, boolean arg3, double arg4) {
        return set(new Long(arg1), getInteger(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(long arg1, int arg2, double arg3) {
        return set(new Long(arg1), getInteger(arg2),new Double(arg3));
    }
    public static Args set(long arg1, int arg2, double arg3, Object arg4) {
        return set(new Long(arg1), getInteger(arg2),new Double(arg3),arg4);
    }
    public static Args set(long arg1, int arg2, double arg3, int arg4) {
        return set(new Long(arg1), getInteger(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, int arg2, double arg3, long arg4) {
        return set(new Long(arg1), getInteger(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(long arg1, int arg2, double arg3, boolean arg4) {
        return set(new Long(arg1), getInteger(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, int arg2, double arg3, double arg4) {
        return set(new Long(arg1), getInteger(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * Two longs mean two Long allocations per call and neither passes through the provider, so a
     * provider that counts or pools objects sees only the container request.
     */
    public static Args set(long arg1, long arg2) {
        return set(new Long(arg1), new Long(arg2));
    }
    public static Args set(long arg1, long arg2, Object arg3) {
        return set(new Long(arg1), new Long(arg2),arg3);
    }
    public static Args set(long arg1, long arg2, Object arg3, Object arg4) {
        return set(new Long(arg1), new Long(arg2),arg3,arg4);
    }
    public static Args set(long arg1, long arg2, Object arg3, int arg4) {
        return set(new Long(arg1), new Long(arg2),arg3,getInteger(arg4));
    }
    public static Args set(long arg1, long arg2, Object arg3, long arg4) {
        return set(new Long(arg1), new Long(arg2),arg3,new Long(arg4));
    }
    public static Args set(long arg1, long arg2, Object arg3, boolean arg4) {
        return set(new Long(arg1), new Long(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(long arg1, long arg2, Object arg3, double arg4) {
        return set(new Long(arg1), new Long(arg2),arg3,new Double(arg4));
    }
    public static Args set(long arg1, long arg2, int arg3) {
        return set(new Long(arg1), new Long(arg2),getInteger(arg3));
    }
    public static Args set(long arg1, long arg2, int arg3, Object arg4) {
        return set(new Long(arg1), new Long(arg2),getInteger(arg3),arg4);
    }
    public static Args set(long arg1, long arg2, int arg3, int arg4) {
        return set(new Long(arg1), new Long(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, long arg2, int arg3, long arg4) {
        return set(new Long(arg1), new Long(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(long arg1, long arg2, int arg3, boolean arg4) {
        return set(new Long(arg1), new Long(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, long arg2, int arg3, double arg4) {
        return set(new Long(arg1), new Long(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(long arg1, long arg2, long arg3) {
        return set(new Long(arg1), new Long(arg2),new Long(arg3));
    }
    public static Args set(long arg1, long arg2, long arg3, Object arg4) {
        return set(new Long(arg1), new Long(arg2),new Long(arg3),arg4);
    }
    public static Args set(long arg1, long arg2, long arg3, int arg4) {
        return set(new Long(arg1), new Long(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, long arg2, long arg3, long arg4) {
        return set(new Long(arg1), new Long(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(long arg1, long arg2, long arg3, boolean arg4) {
        return set(new Long(arg1), new Long(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, long arg2, long arg3, double arg4) {
        return set(new Long(arg1), new Long(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(long arg1, long arg2, boolean arg3) {
        return set(new Long(arg1), new Long(arg2),getBoolean(arg3));
    }
    public static Args set(long arg1, long arg2, boolean arg3, Object arg4) {
        return set(new Long(arg1), new Long(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(long arg1, long arg2, boolean arg3, int arg4) {
        return set(new Long(arg1), new Long(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, long arg2, boolean arg3, long arg4) {
        return set(new Long(arg1), new Long(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(long arg1, long arg2, boolean arg3, boolean arg4) {
        return set(new Long(arg1), new Long(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, long arg2, boolean arg3, double arg4) {
        return set(new Long(arg1), new Long(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(long arg1, long arg2, double arg3) {
        return set(new Long(arg1), new Long(arg2),new Double(arg3));
    }
    public static Args set(long arg1, long arg2, double arg3, Object arg4) {
        return set(new Long(arg1), new Long(arg2),new Double(arg3),arg4);
    }
    public static Args set(long arg1, long arg2, double arg3, int arg4) {
        return set(new Long(arg1), new Long(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, long arg2, double arg3, long arg4) {
        return set(new Long(arg1), new Long(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(long arg1, long arg2, double arg3, boolean arg4) {
        return set(new Long(arg1), new Long(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, long arg2, double arg3, double arg4) {
        return set(new Long(arg1), new Long(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(5L, true) stores Long 5 and Boolean.TRUE, with length() 2.
     */
    public static Args set(long arg1, boolean arg2) {
        return set(new Long(arg1), getBoolean(arg2));
    }
    public static Args set(long arg1, boolean arg2, Object arg3) {
        return set(new Long(arg1), getBoolean(arg2),arg3);
    }
    public static Args set(long arg1, boolean arg2, Object arg3, Object arg4) {
        return set(new Long(arg1), getBoolean(arg2),arg3,arg4);
    }
    public static Args set(long arg1, boolean arg2, Object arg3, int arg4) {
        return set(new Long(arg1), getBoolean(arg2),arg3,getInteger(arg4));
    }
    public static Args set(long arg1, boolean arg2, Object arg3, long arg4) {
        return set(new Long(arg1), getBoolean(arg2),arg3,new Long(arg4));
    }
    public static Args set(long arg1, boolean arg2, Object arg3, boolean arg4) {
        return set(new Long(arg1), getBoolean(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(long arg1, boolean arg2, Object arg3, double arg4) {
        return set(new Long(arg1), getBoolean(arg2),arg3,new Double(arg4));
    }
    public static Args set(long arg1, boolean arg2, int arg3) {
        return set(new Long(arg1), getBoolean(arg2),getInteger(arg3));
    }
    public static Args set(long arg1, boolean arg2, int arg3, Object arg4) {
        return set(new Long(arg1), getBoolean(arg2),getInteger(arg3),arg4);
    }
    public static Args set(long arg1, boolean arg2, int arg3, int arg4) {
        return set(new Long(arg1), getBoolean(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, boolean arg2, int arg3, long arg4) {
        return set(new Long(arg1), getBoolean(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(long arg1, boolean arg2, int arg3, boolean arg4) {
        return set(new Long(arg1), getBoolean(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, boolean arg2, int arg3, double arg4) {
        return set(new Long(arg1), getBoolean(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(long arg1, boolean arg2, long arg3) {
        return set(new Long(arg1), getBoolean(arg2),new Long(arg3));
    }
    public static Args set(long arg1, boolean arg2, long arg3, Object arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Long(arg3),arg4);
    }
    public static Args set(long arg1, boolean arg2, long arg3, int arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, boolean arg2, long arg3, long arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(long arg1, boolean arg2, long arg3, boolean arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, boolean arg2, long arg3, double arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(long arg1, boolean arg2, boolean arg3) {
        return set(new Long(arg1), getBoolean(arg2),getBoolean(arg3));
    }
    public static Args set(long arg1, boolean arg2, boolean arg3, Object arg4) {
        return set(new Long(arg1), getBoolean(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(long arg1, boolean arg2, boolean arg3, int arg4) {
        return set(new Long(arg1), getBoolean(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, boolean arg2, boolean arg3, long arg4) {
        return set(new Long(arg1), getBoolean(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(long arg1, boolean arg2, boolean arg3, boolean arg4) {
        return set(new Long(arg1), getBoolean(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, boolean arg2, boolean arg3, double arg4) {
        return set(new Long(arg1), getBoolean(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(long arg1, boolean arg2, double arg3) {
        return set(new Long(arg1), getBoolean(arg2),new Double(arg3));
    }
    public static Args set(long arg1, boolean arg2, double arg3, Object arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Double(arg3),arg4);
    }
    public static Args set(long arg1, boolean arg2, double arg3, int arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, boolean arg2, double arg3, long arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(long arg1, boolean arg2, double arg3, boolean arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, boolean arg2, double arg3, double arg4) {
        return set(new Long(arg1), getBoolean(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * A long and a double are stored in their own wrapper classes. set(1L, 1.0) does not convert
     * the long to double, so its full 64-bit value is kept.
     */
    public static Args set(long arg1, double arg2) {
        return set(new Long(arg1), new Double(arg2));
    }
    public static Args set(long arg1, double arg2, Object arg3) {
        return set(new Long(arg1), new Double(arg2),arg3);
    }
    public static Args set(long arg1, double arg2, Object arg3, Object arg4) {
        return set(new Long(arg1), new Double(arg2),arg3,arg4);
    }
    public static Args set(long arg1, double arg2, Object arg3, int arg4) {
        return set(new Long(arg1), new Double(arg2),arg3,getInteger(arg4));
    }
    public static Args set(long arg1, double arg2, Object arg3, long arg4) {
        return set(new Long(arg1), new Double(arg2),arg3,new Long(arg4));
    }
    public static Args set(long arg1, double arg2, Object arg3, boolean arg4) {
        return set(new Long(arg1), new Double(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(long arg1, double arg2, Object arg3, double arg4) {
        return set(new Long(arg1), new Double(arg2),arg3,new Double(arg4));
    }
    public static Args set(long arg1, double arg2, int arg3) {
        return set(new Long(arg1), new Double(arg2),getInteger(arg3));
    }
    public static Args set(long arg1, double arg2, int arg3, Object arg4) {
        return set(new Long(arg1), new Double(arg2),getInteger(arg3),arg4);
    }
    public static Args set(long arg1, double arg2, int arg3, int arg4) {
        return set(new Long(arg1), new Double(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, double arg2, int arg3, long arg4) {
        return set(new Long(arg1), new Double(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(long arg1, double arg2, int arg3, boolean arg4) {
        return set(new Long(arg1), new Double(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, double arg2, int arg3, double arg4) {
        return set(new Long(arg1), new Double(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(long arg1, double arg2, long arg3) {
        return set(new Long(arg1), new Double(arg2),new Long(arg3));
    }
    public static Args set(long arg1, double arg2, long arg3, Object arg4) {
        return set(new Long(arg1), new Double(arg2),new Long(arg3),arg4);
    }
    public static Args set(long arg1, double arg2, long arg3, int arg4) {
        return set(new Long(arg1), new Double(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, double arg2, long arg3, long arg4) {
        return set(new Long(arg1), new Double(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(long arg1, double arg2, long arg3, boolean arg4) {
        return set(new Long(arg1), new Double(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, double arg2, long arg3, double arg4) {
        return set(new Long(arg1), new Double(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(long arg1, double arg2, boolean arg3) {
        return set(new Long(arg1), new Double(arg2),getBoolean(arg3));
    }
    public static Args set(long arg1, double arg2, boolean arg3, Object arg4) {
        return set(new Long(arg1), new Double(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(long arg1, double arg2, boolean arg3, int arg4) {
        return set(new Long(arg1), new Double(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, double arg2, boolean arg3, long arg4) {
        return set(new Long(arg1), new Double(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(long arg1, double arg2, boolean arg3, boolean arg4) {
        return set(new Long(arg1), new Double(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, double arg2, boolean arg3, double arg4) {
        return set(new Long(arg1), new Double(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(long arg1, double arg2, double arg3) {
        return set(new Long(arg1), new Double(arg2),new Double(arg3));
    }
    public static Args set(long arg1, double arg2, double arg3, Object arg4) {
        return set(new Long(arg1), new Double(arg2),new Double(arg3),arg4);
    }
    public static Args set(long arg1, double arg2, double arg3, int arg4) {
        return set(new Long(arg1), new Double(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(long arg1, double arg2, double arg3, long arg4) {
        return set(new Long(arg1), new Double(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(long arg1, double arg2, double arg3, boolean arg4) {
        return set(new Long(arg1), new Double(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(long arg1, double arg2, double arg3, double arg4) {
        return set(new Long(arg1), new Double(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(true) stores Boolean.TRUE at slot 0 and reports length() 1. This overload asks the
     * provider only for the container, because getBoolean needs no provider.
     */
    public static Args set(boolean arg1) {
        return set(getBoolean(arg1));
    }
    public static Args set(boolean arg1, Object arg2) {
        return set(getBoolean(arg1), arg2);
    }
    public static Args set(boolean arg1, Object arg2, Object arg3) {
        return set(getBoolean(arg1), arg2, arg3);
    }
    public static Args set(boolean arg1, Object arg2, Object arg3, Object arg4) {
        return set(getBoolean(arg1), arg2, arg3, arg4);
    }
    public static Args set(boolean arg1, Object arg2, Object arg3, int arg4) {
        return set(getBoolean(arg1), arg2, arg3, getInteger(arg4));
    }
    public static Args set(boolean arg1, Object arg2, Object arg3, long arg4) {
        return set(getBoolean(arg1), arg2, arg3, new Long(arg4));
    }
    public static Args set(boolean arg1, Object arg2, Object arg3, boolean arg4) {
        return set(getBoolean(arg1), arg2, arg3, getBoolean(arg4));
    }
    public static Args set(boolean arg1, Object arg2, Object arg3, double arg4) {
        return set(getBoolean(arg1), arg2, arg3, new Double(arg4));
    }
    public static Args set(boolean arg1, Object arg2, int arg3) {
        return set(getBoolean(arg1), arg2, getInteger(arg3));
    }

    public static Args set(boolean arg1, Object arg2, int arg3, Object arg4) {
        return set(getBoolean(arg1), arg2, getInteger(arg3),arg4);
    }

    public static Args set(boolean arg1, Object arg2, int arg3, int arg4) {
        return set(getBoolean(arg1), arg2, getInteger(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, Object arg2, int arg3, long arg4) {
        return set(getBoolean(arg1), arg2, getInteger(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, Object arg2, int arg3, boolean arg4) {
        return set(getBoolean(arg1), arg2, getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, Object arg2, int arg3, double arg4) {
        return set(getBoolean(arg1), arg2, getInteger(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, Object arg2, long arg3) {
        return set(getBoolean(arg1), arg2, new Long(arg3));
    }

    public static Args set(boolean arg1, Object arg2, long arg3, Object arg4) {
        return set(getBoolean(arg1), arg2, new Long(arg3),arg4);
    }

    public static Args set(boolean arg1, Object arg2, long arg3, int arg4) {
        return set(getBoolean(arg1), arg2, new Long(arg3), getInteger(arg4));
    }
    public static Args set(boolean arg1, Object arg2, long arg3, long arg4) {
        return set(getBoolean(arg1), arg2, new Long(arg3), new Long(arg4));
    }
    public static Args set(boolean arg1, Object arg2, long arg3, boolean arg4) {
        return set(getBoolean(arg1), arg2, new Long(arg3), getBoolean(arg4));
    }
    public static Args set(boolean arg1, Object arg2, long arg3, double arg4) {
        return set(getBoolean(arg1), arg2, new Long(arg3), new Double(arg4));
    }
    
    public static Args set(boolean arg1, Object arg2, boolean arg3) {
        return set(getBoolean(arg1), arg2, getBoolean(arg3));
    }

    public static Args set(boolean arg1, Object arg2, boolean arg3, Object arg4) {
        return set(getBoolean(arg1), arg2, getBoolean(arg3),arg4);
    }

    public static Args set(boolean arg1, Object arg2, boolean arg3, int arg4) {
        return set(getBoolean(arg1), arg2, getBoolean(arg3), getInteger(arg4));
    }
    public static Args set(boolean arg1, Object arg2, boolean arg3, long arg4) {
        return set(getBoolean(arg1), arg2, getBoolean(arg3), new Long(arg4));
    }
    public static Args set(boolean arg1, Object arg2, boolean arg3, boolean arg4) {
        return set(getBoolean(arg1), arg2, getBoolean(arg3), getBoolean(arg4));
    }
    public static Args set(boolean arg1, Object arg2, boolean arg3, double arg4) {
        return set(getBoolean(arg1), arg2, getBoolean(arg3), new Double(arg4));
    }
    
    public static Args set(boolean arg1, Object arg2, double arg3) {
        return set(getBoolean(arg1), arg2, new Double(arg3));
    }

    public static Args set(boolean arg1, Object arg2, double arg3, Object arg4) {
        return set(getBoolean(arg1), arg2, new Double(arg3),arg4);
    }

    public static Args set(boolean arg1, Object arg2, double arg3, int arg4) {
        return set(getBoolean(arg1), arg2, new Double(arg3), getInteger(arg4));
    }
    public static Args set(boolean arg1, Object arg2, double arg3, long arg4) {
        return set(getBoolean(arg1), arg2, new Double(arg3), new Long(arg4));
    }
    public static Args set(boolean arg1, Object arg2, double arg3, boolean arg4) {
        return set(getBoolean(arg1), arg2, new Double(arg3), getBoolean(arg4));
    }
    public static Args set(boolean arg1, Object arg2, double arg3, double arg4) {
        return set(getBoolean(arg1), arg2, new Double(arg3), new Double(arg4));
    }

    /**
     * set(true, 3) stores Boolean.TRUE and then the provider's Integer 3. Swapping the order,
     * set(3, true), selects set(int, boolean) and stores the same pair in the opposite slots, so
     * argument position, not type, decides the slot.
     */
    public static Args set(boolean arg1, int arg2) {
        return set(getBoolean(arg1), getInteger(arg2));
    }
    public static Args set(boolean arg1, int arg2, Object arg3) {
        return set(getBoolean(arg1), getInteger(arg2),arg3);
    }
    public static Args set(boolean arg1, int arg2, Object arg3, Object arg4) {
        return set(getBoolean(arg1), getInteger(arg2),arg3,arg4);
    }
    public static Args set(boolean arg1, int arg2, Object arg3, int arg4) {
        return set(getBoolean(arg1), getInteger(arg2),arg3,getInteger(arg4));
    }
    public static Args set(boolean arg1, int arg2, Object arg3, long arg4) {
        return set(getBoolean(arg1), getInteger(arg2),arg3,new Long(arg4));
    }
    public static Args set(boolean arg1, int arg2, Object arg3, boolean arg4) {
        return set(getBoolean(arg1), getInteger(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(boolean arg1, int arg2, Object arg3, double arg4) {
        return set(getBoolean(arg1), getInteger(arg2),arg3,new Double(arg4));
    }
    public static Args set(boolean arg1, int arg2, int arg3) {
        return set(getBoolean(arg1), getInteger(arg2),getInteger(arg3));
    }
    public static Args set(boolean arg1, int arg2, int arg3, Object arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getInteger(arg3),arg4);
    }
    public static Args set(boolean arg1, int arg2, int arg3, int arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, int arg2, int arg3, long arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, int arg2, int arg3, boolean arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, int arg2, int arg3, double arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, int arg2, long arg3) {
        return set(getBoolean(arg1), getInteger(arg2),new Long(arg3));
    }
    public static Args set(boolean arg1, int arg2, long arg3, Object arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Long(arg3),arg4);
    }
    public static Args set(boolean arg1, int arg2, long arg3, int arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, int arg2, long arg3, long arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, int arg2, long arg3, boolean arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, int arg2, long arg3, double arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, int arg2, boolean arg3) {
        return set(getBoolean(arg1), getInteger(arg2),getBoolean(arg3));
    }
    public static Args set(boolean arg1, int arg2, boolean arg3, Object arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(boolean arg1, int arg2, boolean arg3, int arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, int arg2, boolean arg3, long arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, int arg2, boolean arg3, boolean arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, int arg2, boolean arg3, double arg4) {
        return set(getBoolean(arg1), getInteger(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, int arg2, double arg3) {
        return set(getBoolean(arg1), getInteger(arg2),new Double(arg3));
    }
    public static Args set(boolean arg1, int arg2, double arg3, Object arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Double(arg3),arg4);
    }
    public static Args set(boolean arg1, int arg2, double arg3, int arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, int arg2, double arg3, long arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, int arg2, double arg3, boolean arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, int arg2, double arg3, double arg4) {
        return set(getBoolean(arg1), getInteger(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(false, 3L) stores Boolean.FALSE and Long 3. An int literal instead of 3L would select
     * set(boolean, int) and store an Integer.
     */
    public static Args set(boolean arg1, long arg2) {
        return set(getBoolean(arg1), new Long(arg2));
    }
    public static Args set(boolean arg1, long arg2, Object arg3) {
        return set(getBoolean(arg1), new Long(arg2),arg3);
    }
    public static Args set(boolean arg1, long arg2, Object arg3, Object arg4) {
        return set(getBoolean(arg1), new Long(arg2),arg3,arg4);
    }
    public static Args set(boolean arg1, long arg2, Object arg3, int arg4) {
        return set(getBoolean(arg1), new Long(arg2),arg3,getInteger(arg4));
    }
    public static Args set(boolean arg1, long arg2, Object arg3, long arg4) {
        return set(getBoolean(arg1), new Long(arg2),arg3,new Long(arg4));
    }
    public static Args set(boolean arg1, long arg2, Object arg3, boolean arg4) {
        return set(getBoolean(arg1), new Long(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(boolean arg1, long arg2, Object arg3, double arg4) {
        return set(getBoolean(arg1), new Long(arg2),arg3,new Double(arg4));
    }
    public static Args set(boolean arg1, long arg2, int arg3) {
        return set(getBoolean(arg1), new Long(arg2),getInteger(arg3));
    }
    public static Args set(boolean arg1, long arg2, int arg3, Object arg4) {
        return set(getBoolean(arg1), new Long(arg2),getInteger(arg3),arg4);
    }
    public static Args set(boolean arg1, long arg2, int arg3, int arg4) {
        return set(getBoolean(arg1), new Long(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, long arg2, int arg3, long arg4) {
        return set(getBoolean(arg1), new Long(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, long arg2, int arg3, boolean arg4) {
        return set(getBoolean(arg1), new Long(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, long arg2, int arg3, double arg4) {
        return set(getBoolean(arg1), new Long(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, long arg2, long arg3) {
        return set(getBoolean(arg1), new Long(arg2),new Long(arg3));
    }
    public static Args set(boolean arg1, long arg2, long arg3, Object arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Long(arg3),arg4);
    }
    public static Args set(boolean arg1, long arg2, long arg3, int arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, long arg2, long arg3, long arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, long arg2, long arg3, boolean arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, long arg2, long arg3, double arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, long arg2, boolean arg3) {
        return set(getBoolean(arg1), new Long(arg2),getBoolean(arg3));
    }
    public static Args set(boolean arg1, long arg2, boolean arg3, Object arg4) {
        return set(getBoolean(arg1), new Long(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(boolean arg1, long arg2, boolean arg3, int arg4) {
        return set(getBoolean(arg1), new Long(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, long arg2, boolean arg3, long arg4) {
        return set(getBoolean(arg1), new Long(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, long arg2, boolean arg3, boolean arg4) {
        return set(getBoolean(arg1), new Long(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, long arg2, boolean arg3, double arg4) {
        return set(getBoolean(arg1), new Long(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, long arg2, double arg3) {
        return set(getBoolean(arg1), new Long(arg2),new Double(arg3));
    }
    public static Args set(boolean arg1, long arg2, double arg3, Object arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Double(arg3),arg4);
    }
    public static Args set(boolean arg1, long arg2, double arg3, int arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, long arg2, double arg3, long arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, long arg2, double arg3, boolean arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, long arg2, double arg3, double arg4) {
        return set(getBoolean(arg1), new Long(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(false, false) puts the identical Boolean.FALSE instance in both slot 0 and slot 1.
     */
    public static Args set(boolean arg1, boolean arg2) {
        return set(getBoolean(arg1), getBoolean(arg2));
    }
    public static Args set(boolean arg1, boolean arg2, Object arg3) {
        return set(getBoolean(arg1), getBoolean(arg2),arg3);
    }
    public static Args set(boolean arg1, boolean arg2, Object arg3, Object arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),arg3,arg4);
    }
    public static Args set(boolean arg1, boolean arg2, Object arg3, int arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),arg3,getInteger(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, Object arg3, long arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),arg3,new Long(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, Object arg3, boolean arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, Object arg3, double arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),arg3,new Double(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, int arg3) {
        return set(getBoolean(arg1), getBoolean(arg2),getInteger(arg3));
    }
    public static Args set(boolean arg1, boolean arg2, int arg3, Object arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getInteger(arg3),arg4);
    }
    public static Args set(boolean arg1, boolean arg2, int arg3, int arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, int arg3, long arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, int arg3, boolean arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, int arg3, double arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, long arg3) {
        return set(getBoolean(arg1), getBoolean(arg2),new Long(arg3));
    }
    public static Args set(boolean arg1, boolean arg2, long arg3, Object arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Long(arg3),arg4);
    }
    public static Args set(boolean arg1, boolean arg2, long arg3, int arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, long arg3, long arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, long arg3, boolean arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, long arg3, double arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, boolean arg3) {
        return set(getBoolean(arg1), getBoolean(arg2),getBoolean(arg3));
    }
    public static Args set(boolean arg1, boolean arg2, boolean arg3, Object arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(boolean arg1, boolean arg2, boolean arg3, int arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, boolean arg3, long arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getBoolean(arg3),new Long(arg4));
    }
    /**
     * All four values map to the two shared constants, so this path allocates nothing for the
     * arguments. set(true, false, true, false) alternates Boolean.TRUE and Boolean.FALSE over
     * slots 0 to 3.
     */
    public static Args set(boolean arg1, boolean arg2, boolean arg3, boolean arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, boolean arg3, double arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, double arg3) {
        return set(getBoolean(arg1), getBoolean(arg2),new Double(arg3));
    }
    public static Args set(boolean arg1, boolean arg2, double arg3, Object arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Double(arg3),arg4);
    }
    public static Args set(boolean arg1, boolean arg2, double arg3, int arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, double arg3, long arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, double arg3, boolean arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, boolean arg2, double arg3, double arg4) {
        return set(getBoolean(arg1), getBoolean(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(true, 0.75) stores Boolean.TRUE and Double 0.75, with length() 2. Apart from the
     * container request, no provider call is made.
     */
    public static Args set(boolean arg1, double arg2) {
        return set(getBoolean(arg1), new Double(arg2));
    }
    public static Args set(boolean arg1, double arg2, Object arg3) {
        return set(getBoolean(arg1), new Double(arg2),arg3);
    }
    public static Args set(boolean arg1, double arg2, Object arg3, Object arg4) {
        return set(getBoolean(arg1), new Double(arg2),arg3,arg4);
    }
    public static Args set(boolean arg1, double arg2, Object arg3, int arg4) {
        return set(getBoolean(arg1), new Double(arg2),arg3,getInteger(arg4));
    }
    public static Args set(boolean arg1, double arg2, Object arg3, long arg4) {
        return set(getBoolean(arg1), new Double(arg2),arg3,new Long(arg4));
    }
    public static Args set(boolean arg1, double arg2, Object arg3, boolean arg4) {
        return set(getBoolean(arg1), new Double(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(boolean arg1, double arg2, Object arg3, double arg4) {
        return set(getBoolean(arg1), new Double(arg2),arg3,new Double(arg4));
    }
    public static Args set(boolean arg1, double arg2, int arg3) {
        return set(getBoolean(arg1), new Double(arg2),getInteger(arg3));
    }
    public static Args set(boolean arg1, double arg2, int arg3, Object arg4) {
        return set(getBoolean(arg1), new Double(arg2),getInteger(arg3),arg4);
    }
    public static Args set(boolean arg1, double arg2, int arg3, int arg4) {
        return set(getBoolean(arg1), new Double(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, double arg2, int arg3, long arg4) {
        return set(getBoolean(arg1), new Double(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, double arg2, int arg3, boolean arg4) {
        return set(getBoolean(arg1), new Double(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, double arg2, int arg3, double arg4) {
        return set(getBoolean(arg1), new Double(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, double arg2, long arg3) {
        return set(getBoolean(arg1), new Double(arg2),new Long(arg3));
    }
    public static Args set(boolean arg1, double arg2, long arg3, Object arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Long(arg3),arg4);
    }
    public static Args set(boolean arg1, double arg2, long arg3, int arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, double arg2, long arg3, long arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, double arg2, long arg3, boolean arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, double arg2, long arg3, double arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, double arg2, boolean arg3) {
        return set(getBoolean(arg1), new Double(arg2),getBoolean(arg3));
    }
    public static Args set(boolean arg1, double arg2, boolean arg3, Object arg4) {
        return set(getBoolean(arg1), new Double(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(boolean arg1, double arg2, boolean arg3, int arg4) {
        return set(getBoolean(arg1), new Double(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, double arg2, boolean arg3, long arg4) {
        return set(getBoolean(arg1), new Double(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, double arg2, boolean arg3, boolean arg4) {
        return set(getBoolean(arg1), new Double(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, double arg2, boolean arg3, double arg4) {
        return set(getBoolean(arg1), new Double(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(boolean arg1, double arg2, double arg3) {
        return set(getBoolean(arg1), new Double(arg2),new Double(arg3));
    }
    public static Args set(boolean arg1, double arg2, double arg3, Object arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Double(arg3),arg4);
    }
    public static Args set(boolean arg1, double arg2, double arg3, int arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(boolean arg1, double arg2, double arg3, long arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(boolean arg1, double arg2, double arg3, boolean arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(boolean arg1, double arg2, double arg3, double arg4) {
        return set(getBoolean(arg1), new Double(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(0.1) wraps the double in a new Double at slot 0. As with every double parameter here,
     * float values widen into it, while int and long values pick their own overloads first.
     */
    public static Args set(double arg1) {
        return set(new Double(arg1));
    }
    public static Args set(double arg1, Object arg2) {
        return set(new Double(arg1), arg2);
    }
    public static Args set(double arg1, Object arg2, Object arg3) {
        return set(new Double(arg1), arg2, arg3);
    }
    public static Args set(double arg1, Object arg2, Object arg3, Object arg4) {
        return set(new Double(arg1), arg2, arg3, arg4);
    }
    public static Args set(double arg1, Object arg2, Object arg3, int arg4) {
        return set(new Double(arg1), arg2, arg3, getInteger(arg4));
    }
    public static Args set(double arg1, Object arg2, Object arg3, long arg4) {
        return set(new Double(arg1), arg2, arg3, new Long(arg4));
    }
    public static Args set(double arg1, Object arg2, Object arg3, boolean arg4) {
        return set(new Double(arg1), arg2, arg3, getBoolean(arg4));
    }
    public static Args set(double arg1, Object arg2, Object arg3, double arg4) {
        return set(new Double(arg1), arg2, arg3, new Double(arg4));
    }
    public static Args set(double arg1, Object arg2, int arg3) {
        return set(new Double(arg1), arg2, getInteger(arg3));
    }

    public static Args set(double arg1, Object arg2, int arg3, Object arg4) {
        return set(new Double(arg1), arg2, getInteger(arg3),arg4);
    }

    public static Args set(double arg1, Object arg2, int arg3, int arg4) {
        return set(new Double(arg1), arg2, getInteger(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, Object arg2, int arg3, long arg4) {
        return set(new Double(arg1), arg2, getInteger(arg3),new Long(arg4));
    }
    public static Args set(double arg1, Object arg2, int arg3, boolean arg4) {
        return set(new Double(arg1), arg2, getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, Object arg2, int arg3, double arg4) {
        return set(new Double(arg1), arg2, getInteger(arg3),new Double(arg4));
    }
    public static Args set(double arg1, Object arg2, long arg3) {
        return set(new Double(arg1), arg2, new Long(arg3));
    }

    public static Args set(double arg1, Object arg2, long arg3, Object arg4) {
        return set(new Double(arg1), arg2, new Long(arg3),arg4);
    }

    public static Args set(double arg1, Object arg2, long arg3, int arg4) {
        return set(new Double(arg1), arg2, new Long(arg3), getInteger(arg4));
    }
    public static Args set(double arg1, Object arg2, long arg3, long arg4) {
        return set(new Double(arg1), arg2, new Long(arg3), new Long(arg4));
    }
    public static Args set(double arg1, Object arg2, long arg3, boolean arg4) {
        return set(new Double(arg1), arg2, new Long(arg3), getBoolean(arg4));
    }
    public static Args set(double arg1, Object arg2, long arg3, double arg4) {
        return set(new Double(arg1), arg2, new Long(arg3), new Double(arg4));
    }
    
    public static Args set(double arg1, Object arg2, boolean arg3) {
        return set(new Double(arg1), arg2, getBoolean(arg3));
    }

    public static Args set(double arg1, Object arg2, boolean arg3, Object arg4) {
        return set(new Double(arg1), arg2, getBoolean(arg3),arg4);
    }

    public static Args set(double arg1, Object arg2, boolean arg3, int arg4) {
        return set(new Double(arg1), arg2, getBoolean(arg3), getInteger(arg4));
    }
    public static Args set(double arg1, Object arg2, boolean arg3, long arg4) {
        return set(new Double(arg1), arg2, getBoolean(arg3), new Long(arg4));
    }
    public static Args set(double arg1, Object arg2, boolean arg3, boolean arg4) {
        return set(new Double(arg1), arg2, getBoolean(arg3), getBoolean(arg4));
    }
    public static Args set(double arg1, Object arg2, boolean arg3, double arg4) {
        return set(new Double(arg1), arg2, getBoolean(arg3), new Double(arg4));
    }
    
    public static Args set(double arg1, Object arg2, double arg3) {
        return set(new Double(arg1), arg2, new Double(arg3));
    }

    public static Args set(double arg1, Object arg2, double arg3, Object arg4) {
        return set(new Double(arg1), arg2, new Double(arg3),arg4);
    }

    public static Args set(double arg1, Object arg2, double arg3, int arg4) {
        return set(new Double(arg1), arg2, new Double(arg3), getInteger(arg4));
    }
    public static Args set(double arg1, Object arg2, double arg3, long arg4) {
        return set(new Double(arg1), arg2, new Double(arg3), new Long(arg4));
    }
    public static Args set(double arg1, Object arg2, double arg3, boolean arg4) {
        return set(new Double(arg1), arg2, new Double(arg3), getBoolean(arg4));
    }
    public static Args set(double arg1, Object arg2, double arg3, double arg4) {
        return set(new Double(arg1), arg2, new Double(arg3), new Double(arg4));
    }

    /**
     * set(1.0, 1) keeps Double 1.0 and the provider's Integer 1 side by side; the int is not
     * widened, because set(double, int) matches it exactly.
     */
    public static Args set(double arg1, int arg2) {
        return set(new Double(arg1), getInteger(arg2));
    }
    public static Args set(double arg1, int arg2, Object arg3) {
        return set(new Double(arg1), getInteger(arg2),arg3);
    }
    public static Args set(double arg1, int arg2, Object arg3, Object arg4) {
        return set(new Double(arg1), getInteger(arg2),arg3,arg4);
    }
    public static Args set(double arg1, int arg2, Object arg3, int arg4) {
        return set(new Double(arg1), getInteger(arg2),arg3,getInteger(arg4));
    }
    public static Args set(double arg1, int arg2, Object arg3, long arg4) {
        return set(new Double(arg1), getInteger(arg2),arg3,new Long(arg4));
    }
    public static Args set(double arg1, int arg2, Object arg3, boolean arg4) {
        return set(new Double(arg1), getInteger(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(double arg1, int arg2, Object arg3, double arg4) {
        return set(new Double(arg1), getInteger(arg2),arg3,new Double(arg4));
    }
    public static Args set(double arg1, int arg2, int arg3) {
        return set(new Double(arg1), getInteger(arg2),getInteger(arg3));
    }
    public static Args set(double arg1, int arg2, int arg3, Object arg4) {
        return set(new Double(arg1), getInteger(arg2),getInteger(arg3),arg4);
    }
    public static Args set(double arg1, int arg2, int arg3, int arg4) {
        return set(new Double(arg1), getInteger(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, int arg2, int arg3, long arg4) {
        return set(new Double(arg1), getInteger(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(double arg1, int arg2, int arg3, boolean arg4) {
        return set(new Double(arg1), getInteger(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, int arg2, int arg3, double arg4) {
        return set(new Double(arg1), getInteger(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(double arg1, int arg2, long arg3) {
        return set(new Double(arg1), getInteger(arg2),new Long(arg3));
    }
    public static Args set(double arg1, int arg2, long arg3, Object arg4) {
        return set(new Double(arg1), getInteger(arg2),new Long(arg3),arg4);
    }
    public static Args set(double arg1, int arg2, long arg3, int arg4) {
        return set(new Double(arg1), getInteger(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, int arg2, long arg3, long arg4) {
        return set(new Double(arg1), getInteger(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(double arg1, int arg2, long arg3, boolean arg4) {
        return set(new Double(arg1), getInteger(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, int arg2, long arg3, double arg4) {
        return set(new Double(arg1), getInteger(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(double arg1, int arg2, boolean arg3) {
        return set(new Double(arg1), getInteger(arg2),getBoolean(arg3));
    }
    public static Args set(double arg1, int arg2, boolean arg3, Object arg4) {
        return set(new Double(arg1), getInteger(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(double arg1, int arg2, boolean arg3, int arg4) {
        return set(new Double(arg1), getInteger(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, int arg2, boolean arg3, long arg4) {
        return set(new Double(arg1), getInteger(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(double arg1, int arg2, boolean arg3, boolean arg4) {
        return set(new Double(arg1), getInteger(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, int arg2, boolean arg3, double arg4) {
        return set(new Double(arg1), getInteger(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(double arg1, int arg2, double arg3) {
        return set(new Double(arg1), getInteger(arg2),new Double(arg3));
    }
    public static Args set(double arg1, int arg2, double arg3, Object arg4) {
        return set(new Double(arg1), getInteger(arg2),new Double(arg3),arg4);
    }
    public static Args set(double arg1, int arg2, double arg3, int arg4) {
        return set(new Double(arg1), getInteger(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, int arg2, double arg3, long arg4) {
        return set(new Double(arg1), getInteger(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(double arg1, int arg2, double arg3, boolean arg4) {
        return set(new Double(arg1), getInteger(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, int arg2, double arg3, double arg4) {
        return set(new Double(arg1), getInteger(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(0.5, 5L) stores Double 0.5 and then Long 5, both newly allocated, and never consults the
     * provider for either value.
     */
    public static Args set(double arg1, long arg2) {
        return set(new Double(arg1), new Long(arg2));
    }
    public static Args set(double arg1, long arg2, Object arg3) {
        return set(new Double(arg1), new Long(arg2),arg3);
    }
    public static Args set(double arg1, long arg2, Object arg3, Object arg4) {
        return set(new Double(arg1), new Long(arg2),arg3,arg4);
    }
    public static Args set(double arg1, long arg2, Object arg3, int arg4) {
        return set(new Double(arg1), new Long(arg2),arg3,getInteger(arg4));
    }
    public static Args set(double arg1, long arg2, Object arg3, long arg4) {
        return set(new Double(arg1), new Long(arg2),arg3,new Long(arg4));
    }
    public static Args set(double arg1, long arg2, Object arg3, boolean arg4) {
        return set(new Double(arg1), new Long(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(double arg1, long arg2, Object arg3, double arg4) {
        return set(new Double(arg1), new Long(arg2),arg3,new Double(arg4));
    }
    public static Args set(double arg1, long arg2, int arg3) {
        return set(new Double(arg1), new Long(arg2),getInteger(arg3));
    }
    public static Args set(double arg1, long arg2, int arg3, Object arg4) {
        return set(new Double(arg1), new Long(arg2),getInteger(arg3),arg4);
    }
    public static Args set(double arg1, long arg2, int arg3, int arg4) {
        return set(new Double(arg1), new Long(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, long arg2, int arg3, long arg4) {
        return set(new Double(arg1), new Long(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(double arg1, long arg2, int arg3, boolean arg4) {
        return set(new Double(arg1), new Long(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, long arg2, int arg3, double arg4) {
        return set(new Double(arg1), new Long(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(double arg1, long arg2, long arg3) {
        return set(new Double(arg1), new Long(arg2),new Long(arg3));
    }
    public static Args set(double arg1, long arg2, long arg3, Object arg4) {
        return set(new Double(arg1), new Long(arg2),new Long(arg3),arg4);
    }
    public static Args set(double arg1, long arg2, long arg3, int arg4) {
        return set(new Double(arg1), new Long(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, long arg2, long arg3, long arg4) {
        return set(new Double(arg1), new Long(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(double arg1, long arg2, long arg3, boolean arg4) {
        return set(new Double(arg1), new Long(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, long arg2, long arg3, double arg4) {
        return set(new Double(arg1), new Long(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(double arg1, long arg2, boolean arg3) {
        return set(new Double(arg1), new Long(arg2),getBoolean(arg3));
    }
    public static Args set(double arg1, long arg2, boolean arg3, Object arg4) {
        return set(new Double(arg1), new Long(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(double arg1, long arg2, boolean arg3, int arg4) {
        return set(new Double(arg1), new Long(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, long arg2, boolean arg3, long arg4) {
        return set(new Double(arg1), new Long(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(double arg1, long arg2, boolean arg3, boolean arg4) {
        return set(new Double(arg1), new Long(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, long arg2, boolean arg3, double arg4) {
        return set(new Double(arg1), new Long(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(double arg1, long arg2, double arg3) {
        return set(new Double(arg1), new Long(arg2),new Double(arg3));
    }
    public static Args set(double arg1, long arg2, double arg3, Object arg4) {
        return set(new Double(arg1), new Long(arg2),new Double(arg3),arg4);
    }
    public static Args set(double arg1, long arg2, double arg3, int arg4) {
        return set(new Double(arg1), new Long(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, long arg2, double arg3, long arg4) {
        return set(new Double(arg1), new Long(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(double arg1, long arg2, double arg3, boolean arg4) {
        return set(new Double(arg1), new Long(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, long arg2, double arg3, double arg4) {
        return set(new Double(arg1), new Long(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * set(2.0, false) stores Double 2.0 and the shared Boolean.FALSE constant in slots 0 and 1.
     */
    public static Args set(double arg1, boolean arg2) {
        return set(new Double(arg1), getBoolean(arg2));
    }
    public static Args set(double arg1, boolean arg2, Object arg3) {
        return set(new Double(arg1), getBoolean(arg2),arg3);
    }
    public static Args set(double arg1, boolean arg2, Object arg3, Object arg4) {
        return set(new Double(arg1), getBoolean(arg2),arg3,arg4);
    }
    public static Args set(double arg1, boolean arg2, Object arg3, int arg4) {
        return set(new Double(arg1), getBoolean(arg2),arg3,getInteger(arg4));
    }
    public static Args set(double arg1, boolean arg2, Object arg3, long arg4) {
        return set(new Double(arg1), getBoolean(arg2),arg3,new Long(arg4));
    }
    public static Args set(double arg1, boolean arg2, Object arg3, boolean arg4) {
        return set(new Double(arg1), getBoolean(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(double arg1, boolean arg2, Object arg3, double arg4) {
        return set(new Double(arg1), getBoolean(arg2),arg3,new Double(arg4));
    }
    public static Args set(double arg1, boolean arg2, int arg3) {
        return set(new Double(arg1), getBoolean(arg2),getInteger(arg3));
    }
    public static Args set(double arg1, boolean arg2, int arg3, Object arg4) {
        return set(new Double(arg1), getBoolean(arg2),getInteger(arg3),arg4);
    }
    public static Args set(double arg1, boolean arg2, int arg3, int arg4) {
        return set(new Double(arg1), getBoolean(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, boolean arg2, int arg3, long arg4) {
        return set(new Double(arg1), getBoolean(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(double arg1, boolean arg2, int arg3, boolean arg4) {
        return set(new Double(arg1), getBoolean(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, boolean arg2, int arg3, double arg4) {
        return set(new Double(arg1), getBoolean(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(double arg1, boolean arg2, long arg3) {
        return set(new Double(arg1), getBoolean(arg2),new Long(arg3));
    }
    public static Args set(double arg1, boolean arg2, long arg3, Object arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Long(arg3),arg4);
    }
    public static Args set(double arg1, boolean arg2, long arg3, int arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, boolean arg2, long arg3, long arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(double arg1, boolean arg2, long arg3, boolean arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, boolean arg2, long arg3, double arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(double arg1, boolean arg2, boolean arg3) {
        return set(new Double(arg1), getBoolean(arg2),getBoolean(arg3));
    }
    public static Args set(double arg1, boolean arg2, boolean arg3, Object arg4) {
        return set(new Double(arg1), getBoolean(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(double arg1, boolean arg2, boolean arg3, int arg4) {
        return set(new Double(arg1), getBoolean(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, boolean arg2, boolean arg3, long arg4) {
        return set(new Double(arg1), getBoolean(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(double arg1, boolean arg2, boolean arg3, boolean arg4) {
        return set(new Double(arg1), getBoolean(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, boolean arg2, boolean arg3, double arg4) {
        return set(new Double(arg1), getBoolean(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(double arg1, boolean arg2, double arg3) {
        return set(new Double(arg1), getBoolean(arg2),new Double(arg3));
    }
    public static Args set(double arg1, boolean arg2, double arg3, Object arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Double(arg3),arg4);
    }
    public static Args set(double arg1, boolean arg2, double arg3, int arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, boolean arg2, double arg3, long arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(double arg1, boolean arg2, double arg3, boolean arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Double(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, boolean arg2, double arg3, double arg4) {
        return set(new Double(arg1), getBoolean(arg2),new Double(arg3),new Double(arg4));
    }

    /**
     * Two doubles create two Double objects. Double.NaN in either position is stored as a Double
     * holding NaN, and two such stored values are equal under equals() even though NaN != NaN for
     * the primitive.
     */
    public static Args set(double arg1, double arg2) {
        return set(new Double(arg1), new Double(arg2));
    }
    public static Args set(double arg1, double arg2, Object arg3) {
        return set(new Double(arg1), new Double(arg2),arg3);
    }
    public static Args set(double arg1, double arg2, Object arg3, Object arg4) {
        return set(new Double(arg1), new Double(arg2),arg3,arg4);
    }
    public static Args set(double arg1, double arg2, Object arg3, int arg4) {
        return set(new Double(arg1), new Double(arg2),arg3,getInteger(arg4));
    }
    public static Args set(double arg1, double arg2, Object arg3, long arg4) {
        return set(new Double(arg1), new Double(arg2),arg3,new Long(arg4));
    }
    public static Args set(double arg1, double arg2, Object arg3, boolean arg4) {
        return set(new Double(arg1), new Double(arg2),arg3,getBoolean(arg4));
    }
    public static Args set(double arg1, double arg2, Object arg3, double arg4) {
        return set(new Double(arg1), new Double(arg2),arg3,new Double(arg4));
    }
    public static Args set(double arg1, double arg2, int arg3) {
        return set(new Double(arg1), new Double(arg2),getInteger(arg3));
    }
    public static Args set(double arg1, double arg2, int arg3, Object arg4) {
        return set(new Double(arg1), new Double(arg2),getInteger(arg3),arg4);
    }
    public static Args set(double arg1, double arg2, int arg3, int arg4) {
        return set(new Double(arg1), new Double(arg2),getInteger(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, double arg2, int arg3, long arg4) {
        return set(new Double(arg1), new Double(arg2),getInteger(arg3),new Long(arg4));
    }
    public static Args set(double arg1, double arg2, int arg3, boolean arg4) {
        return set(new Double(arg1), new Double(arg2),getInteger(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, double arg2, int arg3, double arg4) {
        return set(new Double(arg1), new Double(arg2),getInteger(arg3),new Double(arg4));
    }
    public static Args set(double arg1, double arg2, long arg3) {
        return set(new Double(arg1), new Double(arg2),new Long(arg3));
    }
    public static Args set(double arg1, double arg2, long arg3, Object arg4) {
        return set(new Double(arg1), new Double(arg2),new Long(arg3),arg4);
    }
    public static Args set(double arg1, double arg2, long arg3, int arg4) {
        return set(new Double(arg1), new Double(arg2),new Long(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, double arg2, long arg3, long arg4) {
        return set(new Double(arg1), new Double(arg2),new Long(arg3),new Long(arg4));
    }
    public static Args set(double arg1, double arg2, long arg3, boolean arg4) {
        return set(new Double(arg1), new Double(arg2),new Long(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, double arg2, long arg3, double arg4) {
        return set(new Double(arg1), new Double(arg2),new Long(arg3),new Double(arg4));
    }
    public static Args set(double arg1, double arg2, boolean arg3) {
        return set(new Double(arg1), new Double(arg2),getBoolean(arg3));
    }
    public static Args set(double arg1, double arg2, boolean arg3, Object arg4) {
        return set(new Double(arg1), new Double(arg2),getBoolean(arg3),arg4);
    }
    public static Args set(double arg1, double arg2, boolean arg3, int arg4) {
        return set(new Double(arg1), new Double(arg2),getBoolean(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, double arg2, boolean arg3, long arg4) {
        return set(new Double(arg1), new Double(arg2),getBoolean(arg3),new Long(arg4));
    }
    public static Args set(double arg1, double arg2, boolean arg3, boolean arg4) {
        return set(new Double(arg1), new Double(arg2),getBoolean(arg3),getBoolean(arg4));
    }
    public static Args set(double arg1, double arg2, boolean arg3, double arg4) {
        return set(new Double(arg1), new Double(arg2),getBoolean(arg3),new Double(arg4));
    }
    public static Args set(double arg1, double arg2, double arg3) {
        return set(new Double(arg1), new Double(arg2),new Double(arg3));
    }
    public static Args set(double arg1, double arg2, double arg3, Object arg4) {
        return set(new Double(arg1), new Double(arg2),new Double(arg3),arg4);
    }
    public static Args set(double arg1, double arg2, double arg3, int arg4) {
        return set(new Double(arg1), new Double(arg2),new Double(arg3),getInteger(arg4));
    }
    public static Args set(double arg1, double arg2, double arg3, long arg4) {
        return set(new Double(arg1), new Double(arg2),new Double(arg3),new Long(arg4));
    }
    public static Args set(double arg1, double arg2, double arg3, boolean arg4) {
        return set(new Double(arg1), new Double(arg2),new Double(arg3),getBoolean(arg4));
    }
    /**
     * The all-double form allocates four Double objects before the container is fetched. The
     * container's array then holds them in argument order, with length() 4.
     */
    public static Args set(double arg1, double arg2, double arg3, double arg4) {
        return set(new Double(arg1), new Double(arg2),new Double(arg3),new Double(arg4));
    }

	/**
	 * Hands boxing of every int argument to the provider instead of Java's own boxing, so the
	 * provider controls which Integer objects appear in containers. Because it goes through
	 * getProviderInstance, an int overload can trigger the library load before any container is
	 * requested. For example, set(5) calls this first and only then the one-Object set.
	 */
	protected static Integer getInteger(int i) {
		return getProviderInstance().getIntegerObject(i);
	}

    /**
     * Maps the primitive to one of the two shared constants without consulting the provider, so
     * boolean arguments never cause an allocation: true yields Boolean.TRUE and false yields
     * Boolean.FALSE.
     */
    protected static Boolean getBoolean(boolean b) {
        if (b) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Replaces the provider for all later set calls and for getInteger; containers already handed
     * out keep their contents. Passing null makes the next lookup call ServiceManager.loadLibrary
     * again, because getProviderInstance treats null as not yet installed.
     */
    public static void setProviderInstance(ArgsProvider arg) {
        msProvider = arg;
    }

    /**
     * Lazily ensures a provider: when msProvider is null, it calls ServiceManager.loadLibrary with
     * the name Logging and then returns the field. Only a provider that was installed during that
     * call, such as one set through setProviderInstance, is returned. If none was installed, null
     * comes back, and the caller's next method call on it throws NullPointerException.
     */
    private static ArgsProvider getProviderInstance() {
        // The check runs on every call. Once a provider is set, no further load is attempted;
        // while the field stays null, each call makes another load attempt.
        if (msProvider == null) {
            ServiceManager.loadLibrary("Logging");
        }
        // Read after the load rather than captured before it, which is what lets a provider
        // installed during loadLibrary be returned.
        return msProvider;
    }

    /**
     * Single static provider shared by every Args instance and every thread. It is protected, so
     * subclasses and classes in this package can also assign it directly, bypassing
     * setProviderInstance.
     */
    protected static ArgsProvider msProvider;
    /**
     * Count of valid leading slots in this container's array. Only the static set methods write
     * it, and as members of Args they can assign it on any container the provider returns. It
     * starts at 0.
     */
    protected int length;
}
