package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InterfaceType;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadGroupReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;
import com.sun.tools.example.debug.expr.ExpressionParser;
import com.sun.tools.example.debug.expr.ParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The commands of the debugger console: each reads its arguments from the
 * tokenizer of the command line and writes its output through
 * {@link MessageOutput}. The list commands write a header line followed by
 * lines indented by eight blanks, which the console turns back into commands
 * when they are selected.
 */
public class Commands {

    /**
     * Entries start with these eight blanks. Headers and the "     => " marker do not, so they are
     * never taken for entries.
     */
    private static final String INDENT = "        ";

    /**
     * Static and shared by all instances; commandPrint resets it, so it describes only the last
     * print.
     */
    private static boolean parseException = false;
    private static String parseExceptionString = "";

    // ---------------------------------------------------------------- helpers

    /** "class.method(), line=N bci=M" for a code location. */
    public static String locationString(Location loc) {
        // JDI gives line -1 when the class carries no line information.
        return loc.declaringType().name() + "." + loc.method().name() + "(), line=" + loc.lineNumber()
            + " bci=" + loc.codeIndex();
    }

    /** Whether the expression of the last print command could not be parsed. */
    public static boolean getParseException() {
        return parseException;
    }

    public static String getParseExceptionString() {
        return parseExceptionString;
    }

    /** "name(type,type)", the form the stop and clear commands take. */
    public String typedName(Method method) {
        StringBuffer s = new StringBuffer(method.name()).append('(');
        // JDI gives fully qualified type names, so the result matches what stop and clear parse,
        // e.g. "bar(int,java.lang.String)".
        List args = method.argumentTypeNames();
        for (int i = 0; i < args.size(); i++) {
            if (i > 0)
                s.append(',');
            s.append(args.get(i));
        }
        return s.append(')').toString();
    }

    private static String rest(StringTokenizer t) {
        // nextToken("") switches to no delimiters and returns the whole rest, e.g. "x > 3 && y".
        // The tokenizer keeps that empty delimiter set afterwards.
        return t.hasMoreTokens() ? t.nextToken("").trim() : "";
    }

    private static ThreadInfo currentThread() {
        ThreadInfo ti = ThreadInfo.getCurrentThreadInfo();
        // Prints the reason and returns null; every caller must check for it.
        if (ti == null)
            MessageOutput.printDirectln("Nothing suspended: no current thread.");
        return ti;
    }

    private ReferenceType findClass(String id) {
        ReferenceType type = Env.getReferenceTypeFromToken(id);
        if (type == null)
            MessageOutput.println("is not a valid id or class name", id);
        return type;
    }

    private static Value evaluate(String expr) throws Exception {
        final ThreadInfo ti = ThreadInfo.getCurrentThreadInfo();
        // The frame is fetched only when the parser calls get(), so it is the thread's current
        // frame at that moment. With no current thread, no getter is passed.
        ExpressionParser.GetFrame frameGetter = ti == null ? null : new ExpressionParser.GetFrame() {
            public StackFrame get() throws IncompatibleThreadStateException {
                return ti.getCurrentFrame();
            }
        };
        return ExpressionParser.evaluate(expr, Env.vm(), frameGetter);
    }

    // ------------------------------------------------------------ breakpoints

    /** stop in class.method[(types)] [cond] | stop at class:line [cond] */
    public void commandStop(StringTokenizer t) throws Exception {
        String kind = t.hasMoreTokens() ? t.nextToken() : "";
        String where = t.hasMoreTokens() ? t.nextToken() : "";
        EventRequestSpec spec = parseBreakpoint(kind, where, rest(t));
        if (spec == null) {
            MessageOutput.printDirectln("Usage: stop at <class id>:<line> [<expr>] | stop in <class id>.<method>[(argument_type,...)] [<expr>]");
            return;
        }
        // False means an equal spec is already listed. True with an unresolved spec means the
        // class is not loaded yet.
        if (!Env.specList.addEagerlyResolve(spec))
            MessageOutput.printDirectln("Breakpoint already set: " + spec.exportString());
        else if (spec.isResolved())
            MessageOutput.printDirectln("Set " + spec);
        else
            MessageOutput.printDirectln("Deferring " + spec + ", it will be set when the class is loaded.");
    }

    /** clear class.method[(types)] [cond] | clear class:line [cond] */
    public void commandClear(StringTokenizer t) throws Exception {
        String where = t.hasMoreTokens() ? t.nextToken() : "";
        // clear takes no "at"/"in" word. A colon after the first character picks the line form:
        // "Foo:12" is "at", "Foo.bar" is "in".
        EventRequestSpec spec = parseBreakpoint(where.indexOf(':') > 0 ? "at" : "in", where, rest(t));
        if (spec == null) {
            // A missing or unparsable place lists the breakpoints instead of reporting an error.
            listBreakpoints();
        } else if (Env.specList.delete(spec)) {
            MessageOutput.printDirectln("Removed " + spec);
        } else {
            MessageOutput.printDirectln("Not found: " + spec);
        }
    }

    private static EventRequestSpec parseBreakpoint(String kind, String where, String condition) throws Exception {
        if (kind.equals("at")) {
            int colon = where.lastIndexOf(':');
            if (colon <= 0)
                return null;
            try {
                return Env.specList.createBreakpoint(where.substring(0, colon),
                    Integer.parseInt(where.substring(colon + 1)), condition);
            } catch (NumberFormatException e) {
                // A non-numeric line also gives null, which callers treat like a usage error.
                return null;
            }
        }
        if (kind.equals("in")) {
            List args = new ArrayList();
            int paren = where.indexOf('(');
            String name = where;
            // Arguments are read only when the text ends in ")". "Foo.bar(int, long)" gives
            // ["int","long"]. "Foo.bar()" gives an empty list, which matches any overload.
            if (paren > 0 && where.endsWith(")")) {
                StringTokenizer at = new StringTokenizer(where.substring(paren + 1, where.length() - 1), ",");
                while (at.hasMoreTokens())
                    args.add(at.nextToken().trim());
                name = where.substring(0, paren);
            }
            // The last dot splits off the method, so packages stay with the class: "a.b.C.m" gives
            // "a.b.C" and "m".
            int dot = name.lastIndexOf('.');
            if (dot <= 0)
                return null;
            return Env.specList.createBreakpoint(name.substring(0, dot), name.substring(dot + 1), args, condition);
        }
        return null;
    }

    public void commandClearAll() {
        deleteAll(BreakpointSpec.class, "All breakpoints removed.");
    }

    /**
     * Removes specs of the given class and its subclasses; the message is printed even when none
     * matched.
     */
    private static void deleteAll(Class kind, String done) {
        for (Iterator it = Env.specList.eventRequestSpecs().iterator(); it.hasNext();) {
            EventRequestSpec spec = (EventRequestSpec) it.next();
            if (kind.isInstance(spec))
                Env.specList.delete(spec);
        }
        MessageOutput.printDirectln(done);
    }

    public void listBreakpoints() {
        list(BreakpointSpec.class, "Breakpoints:", "clear all breakpoints");
    }

    private void list(Class kind, String header, String clearAll) {
        // The header and the "clear all" entry come only before the first match, so an empty list
        // prints nothing.
        boolean first = true;
        for (Iterator it = Env.specList.eventRequestSpecs().iterator(); it.hasNext();) {
            EventRequestSpec spec = (EventRequestSpec) it.next();
            if (!kind.isInstance(spec))
                continue;
            if (first) {
                MessageOutput.printDirectln(header);
                MessageOutput.printDirectln(INDENT + clearAll);
                first = false;
            }
            String line;
            // Exception and watchpoint entries start with their kind, e.g. "accesses of Foo.x".
            if (spec instanceof ExceptionSpec)
                line = ((ExceptionSpec) spec).catchType() + " " + spec.exportString();
            else if (spec instanceof WatchpointSpec)
                line = ((WatchpointSpec) spec).kind() + " of " + spec.exportString();
            else
                line = spec.exportString();
            MessageOutput.printDirectln(INDENT + line);
        }
    }

    // ------------------------------------------------------------- exceptions

    /** catch [uncaught|caught|all] class-or-pattern */
    public void commandCatchException(StringTokenizer t) throws Exception {
        EventRequestSpec spec = parseExceptionSpec(t);
        if (spec == null) {
            listCaughtExceptions();
        } else if (!Env.specList.addEagerlyResolve(spec)) {
            MessageOutput.printDirectln("Exception catch already set: " + spec.exportString());
        } else {
            MessageOutput.printDirectln((spec.isResolved() ? "Set " : "Deferring ") + spec);
        }
    }

    /** ignore [uncaught|caught|all] class-or-pattern */
    public void commandIgnoreException(StringTokenizer t) throws Exception {
        EventRequestSpec spec = parseExceptionSpec(t);
        if (spec == null)
            listCaughtExceptions();
        else if (Env.specList.delete(spec))
            MessageOutput.printDirectln("Removed " + spec);
        else
            MessageOutput.printDirectln("Not found: " + spec);
    }

    /**
     * Reads "[uncaught|caught|all] pattern", or a saved spec of the form
     * "... TYPE::pattern".
     */
    private static EventRequestSpec parseExceptionSpec(StringTokenizer t) throws ClassNotFoundException {
        String line = rest(t);
        int saved = line.indexOf("::");
        // Turns the saved form into the typed form: "CAUGHT::java.io.IOException" gives "caught
        // java.io.IOException". Without a blank before the type word, lastIndexOf gives -1, so the
        // cut starts at index 0.
        if (saved > 0)
            line = line.substring(line.lastIndexOf(' ', saved) + 1, saved).toLowerCase() + " " + line.substring(saved + 2);
        t = new StringTokenizer(line);
        if (!t.hasMoreTokens())
            return null;
        String token = t.nextToken();
        // Both are on by default, so a bare pattern catches in both cases, the same as "all".
        boolean caught = true;
        boolean uncaught = true;
        if (token.equals("caught") || token.equals("uncaught") || token.equals("all")) {
            // "caught" turns off uncaught, "uncaught" turns off caught, and "all" keeps both.
            caught = !token.equals("uncaught");
            uncaught = !token.equals("caught");
            // A keyword without a pattern gives null, so the caller lists instead.
            if (!t.hasMoreTokens())
                return null;
            token = t.nextToken();
        }
        return Env.specList.createExceptionCatch(token, caught, uncaught);
    }

    public void commandIgnoreExceptionAll() {
        deleteAll(ExceptionSpec.class, "All exception catches removed.");
    }

    public void listCaughtExceptions() {
        list(ExceptionSpec.class, "Exceptions:", "clear all exceptions");
    }

    // ------------------------------------------------------------ watchpoints

    /** watch [access|all] class.field: modification by default */
    public void commandWatch(StringTokenizer t) throws Exception {
        List specs = parseWatchpoints(t);
        if (specs == null) {
            listWatchpoints();
            return;
        }
        for (Iterator it = specs.iterator(); it.hasNext();) {
            EventRequestSpec spec = (EventRequestSpec) it.next();
            if (!Env.specList.addEagerlyResolve(spec))
                MessageOutput.printDirectln("Already set: " + spec);
            else
                MessageOutput.printDirectln((spec.isResolved() ? "Set " : "Deferring ") + spec);
        }
    }

    /** unwatch [access|all] class.field */
    public void commandUnwatch(StringTokenizer t) throws Exception {
        List specs = parseWatchpoints(t);
        if (specs == null) {
            listWatchpoints();
            return;
        }
        for (Iterator it = specs.iterator(); it.hasNext();) {
            EventRequestSpec spec = (EventRequestSpec) it.next();
            MessageOutput.printDirectln((Env.specList.delete(spec) ? "Removed " : "Not found: ") + spec);
        }
    }

    private static List parseWatchpoints(StringTokenizer t) throws Exception {
        if (!t.hasMoreTokens())
            return null;
        String token = t.nextToken();
        boolean access = false;
        // Modification only is the default. "access" gives access only; "all" yields two specs,
        // access first.
        boolean modification = true;
        if (token.equals("access") || token.equals("all")) {
            access = true;
            modification = token.equals("all");
            if (!t.hasMoreTokens())
                return null;
            token = t.nextToken();
        }
        int dot = token.lastIndexOf('.');
        // A missing or leading dot gives null, so the caller lists the watchpoints.
        if (dot <= 0)
            return null;
        List specs = new ArrayList();
        if (access)
            specs.add(Env.specList.createAccessWatchpoint(token.substring(0, dot), token.substring(dot + 1)));
        if (modification)
            specs.add(Env.specList.createModificationWatchpoint(token.substring(0, dot), token.substring(dot + 1)));
        return specs;
    }

    public void commandUnwatchAll() {
        deleteAll(WatchpointSpec.class, "All watchpoints removed.");
    }

    public void listWatchpoints() {
        list(WatchpointSpec.class, "Watchpoints:", "clear all watchpoints");
    }

    // ------------------------------------------------------------- source path

    /** sourcepath [add] [path] */
    public void commandUse(StringTokenizer t) {
        if (t.hasMoreTokens()) {
            String first = t.nextToken();
            // "add path" appends with the platform separator. Otherwise the whole rest of the line
            // replaces the path, and with no argument the path is only printed.
            if (first.equals("add") && t.hasMoreTokens())
                Env.setSourcePath(Env.getSourcePath() + File.pathSeparator + rest(t));
            else
                Env.setSourcePath((first + " " + rest(t)).trim());
        }
        MessageOutput.printDirectln("Source path: " + Env.getSourcePath());
    }

    // ------------------------------------------------------------ expressions

    /** print expr, or with dumpAll the fields of the object it gives */
    public void commandPrint(StringTokenizer t, boolean dumpAll) {
        String expr = rest(t);
        // Reset before the empty check, so a failure from an earlier print is never reported for
        // this one.
        parseException = false;
        parseExceptionString = "";
        if (expr.length() == 0) {
            MessageOutput.printDirectln("No expression given.");
            return;
        }
        try {
            Value value = evaluate(expr);
            // Strings are printed by value, not field by field.
            if (dumpAll && value instanceof ObjectReference && !(value instanceof StringReference)) {
                dump((ObjectReference) value, expr);
            } else {
                MessageOutput.printDirectln(expr + " = " + value);
            }
        } catch (ParseException e) {
            // The flag and text stay set after the command for callers that query them.
            parseException = true;
            parseExceptionString = "Expression cannot be parsed: " + e.getMessage();
            MessageOutput.printDirectln(parseExceptionString);
        } catch (Exception e) {
            MessageOutput.printDirectln(expr + ": " + e);
        }
    }

    private void dump(ObjectReference obj, String expr) {
        MessageOutput.printDirectln(expr + " = " + obj + " {");
        if (obj instanceof ArrayReference) {
            List values = ((ArrayReference) obj).getValues();
            for (int i = 0; i < values.size(); i++)
                MessageOutput.printDirectln(INDENT + "[" + i + "] = " + values.get(i));
        } else {
            // allFields includes inherited fields; all values are fetched in one call before
            // printing.
            Map values = obj.getValues(obj.referenceType().allFields());
            for (Iterator it = obj.referenceType().allFields().iterator(); it.hasNext();) {
                Field f = (Field) it.next();
                MessageOutput.printDirectln(INDENT + f.name() + " = " + values.get(f));
            }
        }
        MessageOutput.printDirectln("}");
    }

    public void commandDump(StringTokenizer t, boolean dumpAll) {
        commandPrint(t, dumpAll);
    }

    /** set lvalue = expr */
    public void commandSet(StringTokenizer t) {
        String assignment = rest(t);
        // The '=' must follow at least one character; "a == b" also passes this check.
        if (assignment.indexOf('=') <= 0) {
            MessageOutput.printDirectln("Usage: set <lvalue> = <expr>");
            return;
        }
        try {
            // The whole assignment is evaluated as one expression; its effect comes from that
            // evaluation.
            MessageOutput.printDirectln(assignment + " gives " + evaluate(assignment));
        } catch (Exception e) {
            MessageOutput.printDirectln(assignment + ": " + e);
        }
    }

    /** Whether the expression evaluates to true in the current frame. */
    public boolean isExpressionTrue(String expr) throws Exception {
        Value value = evaluate(expr);
        // A result that is not boolean counts as false, not as an error.
        return value instanceof BooleanValue && ((BooleanValue) value).value();
    }

    // ---------------------------------------------------------------- classes

    public void commandClasses() {
        List names = new ArrayList();
        for (Iterator it = Env.vm().allClasses().iterator(); it.hasNext();)
            names.add(((ReferenceType) it.next()).name());
        // Sorted by name, so the listing does not depend on the VM's order.
        Collections.sort(names);
        MessageOutput.printDirectln("List of classes:");
        for (Iterator it = names.iterator(); it.hasNext();)
            MessageOutput.printDirectln(INDENT + it.next());
    }

    public void commandClass(StringTokenizer t) {
        ReferenceType type = t.hasMoreTokens() ? findClass(t.nextToken()) : null;
        if (type == null)
            return;
        MessageOutput.printDirectln("Class " + type.name() + ":");
        if (type instanceof ClassType) {
            // JDI gives null for java.lang.Object, which has no superclass.
            ClassType superclass = ((ClassType) type).superclass();
            if (superclass != null)
                MessageOutput.printDirectln(INDENT + "extends " + superclass.name());
            for (Iterator it = ((ClassType) type).interfaces().iterator(); it.hasNext();)
                MessageOutput.printDirectln(INDENT + "implements " + ((InterfaceType) it.next()).name());
        } else if (type instanceof InterfaceType) {
            for (Iterator it = ((InterfaceType) type).superinterfaces().iterator(); it.hasNext();)
                MessageOutput.printDirectln(INDENT + "extends " + ((InterfaceType) it.next()).name());
        }
    }

    public void commandMethods(StringTokenizer t) {
        ReferenceType type = t.hasMoreTokens() ? findClass(t.nextToken()) : null;
        if (type == null)
            return;
        MessageOutput.printDirectln("List of methods for " + type.name() + ":");
        for (Iterator it = type.allMethods().iterator(); it.hasNext();) {
            Method m = (Method) it.next();
            MessageOutput.printDirectln(INDENT + m.declaringType().name() + "." + typedName(m));
        }
    }

    public void commandFields(StringTokenizer t) {
        ReferenceType type = t.hasMoreTokens() ? findClass(t.nextToken()) : null;
        if (type == null)
            return;
        MessageOutput.printDirectln("List of fields for " + type.name() + ":");
        for (Iterator it = type.allFields().iterator(); it.hasNext();) {
            Field f = (Field) it.next();
            MessageOutput.printDirectln(INDENT + f.typeName() + " " + f.name()
                + (f.declaringType().equals(type) ? "" : " (inherited from " + f.declaringType().name() + ")"));
        }
    }

    // ---------------------------------------------------------------- threads

    private static ThreadReference findThread(String id) {
        for (Iterator it = Env.vm().allThreads().iterator(); it.hasNext();) {
            ThreadReference thread = (ThreadReference) it.next();
            // Accepts the hex id shown by the thread listing, or the decimal uniqueID.
            if (Env.toHex(thread.uniqueID()).equals(id) || String.valueOf(thread.uniqueID()).equals(id))
                return thread;
        }
        MessageOutput.println("is not a valid thread id", id);
        return null;
    }

    /** thread id: makes the thread the current one */
    public void commandThread(StringTokenizer t) {
        ThreadReference thread = t.hasMoreTokens() ? findThread(t.nextToken()) : null;
        if (thread != null) {
            ThreadInfo.setCurrentThread(thread);
            MessageOutput.printDirectln("Current thread: " + thread.name());
        }
    }

    public void listThreads() {
        ThreadGroupReference last = null;
        ThreadInfo current = ThreadInfo.getCurrentThreadInfo();
        for (ThreadIterator it = new ThreadIterator(ThreadInfo.group()); it.hasNext();) {
            ThreadReference thread = (ThreadReference) it.next();
            // A group header is printed whenever the group changes between consecutive threads. A
            // group appears once only if its threads come together.
            if (!thread.threadGroup().equals(last)) {
                last = thread.threadGroup();
                MessageOutput.printDirectln("Thread Group " + last.name() + ":");
            }
            boolean isCurrent = current != null && current.getThread().equals(thread);
            // "     => " has the width of INDENT, so the current thread is marked without shifting
            // columns.
            MessageOutput.printDirectln((isCurrent ? "     => " : INDENT) + Env.toHex(thread.uniqueID()) + " "
                + thread.name() + "  " + status(thread) + (thread.isSuspended() ? ", suspended" : ""));
        }
    }

    private static String status(ThreadReference thread) {
        switch (thread.status()) {
            case ThreadReference.THREAD_STATUS_ZOMBIE: return "zombie";
            case ThreadReference.THREAD_STATUS_RUNNING: return "running";
            case ThreadReference.THREAD_STATUS_SLEEPING: return "sleeping";
            case ThreadReference.THREAD_STATUS_MONITOR: return "waiting in a monitor";
            case ThreadReference.THREAD_STATUS_WAIT: return "cond. waiting";
            case ThreadReference.THREAD_STATUS_NOT_STARTED: return "not started";
            default: return "unknown";
        }
    }

    /** suspend [thread id ...] */
    public void commandSuspend(StringTokenizer t) {
        if (!t.hasMoreTokens()) {
            // With no ids the whole VM is suspended. Unknown ids are reported one by one and
            // skipped.
            Env.vm().suspend();
            MessageOutput.printDirectln("All threads suspended.");
        }
        while (t.hasMoreTokens()) {
            ThreadReference thread = findThread(t.nextToken());
            if (thread != null)
                thread.suspend();
        }
    }

    /** resume [thread id ...] */
    public void commandResume(StringTokenizer t) {
        if (!t.hasMoreTokens()) {
            // Cached frames become invalid once threads run, so they are dropped before resuming.
            ThreadInfo.invalidateAll();
            Env.vm().resume();
            MessageOutput.printDirectln("All threads resumed.");
        }
        while (t.hasMoreTokens()) {
            ThreadReference thread = findThread(t.nextToken());
            if (thread != null) {
                ThreadInfo current = ThreadInfo.getCurrentThreadInfo();
                // Only resuming the current thread drops the cached state; other threads leave it
                // alone.
                if (current != null && current.getThread().equals(thread))
                    ThreadInfo.invalidateAll();
                thread.resume();
            }
        }
    }

    public void commandCont() {
        // Without a suspended current thread there is nothing to continue.
        if (ThreadInfo.getCurrentThreadInfo() == null) {
            MessageOutput.printDirectln("Nothing suspended.");
            return;
        }
        ThreadInfo.invalidateAll();
        Env.vm().resume();
    }

    // ---------------------------------------------------------------- stepping

    private void step(int size, int depth) {
        ThreadInfo ti = currentThread();
        if (ti == null)
            return;
        EventRequestManager mgr = Env.vm().eventRequestManager();
        // JDI allows only one pending step request per thread, so earlier ones are deleted first.
        // A copy is iterated because deleting changes the manager's list.
        for (Iterator it = new ArrayList(mgr.stepRequests()).iterator(); it.hasNext();) {
            StepRequest old = (StepRequest) it.next();
            if (old.thread().equals(ti.getThread()))
                mgr.deleteEventRequest(old);
        }
        StepRequest request = mgr.createStepRequest(ti.getThread(), size, depth);
        Env.addExcludes(request);
        // With count 1 the request fires once and is then disabled, so a step stops only once.
        request.addCountFilter(1);
        request.enable();
        // Frames go stale when the thread runs, so the cache is cleared before resuming.
        ThreadInfo.invalidateAll();
        Env.vm().resume();
    }

    /** step: into the next line; step up: out of the current method */
    public void commandStep(StringTokenizer t) {
        // The token is consumed either way; any word other than "up" steps into.
        if (t.hasMoreTokens() && t.nextToken().equals("up"))
            step(StepRequest.STEP_LINE, StepRequest.STEP_OUT);
        else
            step(StepRequest.STEP_LINE, StepRequest.STEP_INTO);
    }

    public void commandStepi() {
        step(StepRequest.STEP_MIN, StepRequest.STEP_INTO);
    }

    public void commandNext() {
        step(StepRequest.STEP_LINE, StepRequest.STEP_OVER);
    }

    // ------------------------------------------------------------------ frames

    private static int count(StringTokenizer t) {
        try {
            // A missing or non-numeric count means 1. A negative count reverses direction: "up -2"
            // moves down two frames.
            return t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void commandUp(StringTokenizer t) throws IncompatibleThreadStateException {
        ThreadInfo ti = currentThread();
        if (ti != null)
            moveFrame(ti, count(t));
    }

    public void commandDown(StringTokenizer t) throws IncompatibleThreadStateException {
        ThreadInfo ti = currentThread();
        if (ti != null)
            moveFrame(ti, -count(t));
    }

    private static void moveFrame(ThreadInfo ti, int n) throws IncompatibleThreadStateException {
        try {
            if (n > 0)
                ti.up(n);
            else
                ti.down(-n);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A move past either end of the stack surfaces as this exception and is only reported.
            MessageOutput.printDirectln("End of stack.");
        }
    }

    /** Lists the current frame's arguments and local variables with their values. */
    public void commandLocals() throws IncompatibleThreadStateException {
        ThreadInfo ti = currentThread();
        StackFrame frame = ti == null ? null : ti.getCurrentFrame();
        if (frame == null)
            return;
        List vars;
        try {
            vars = frame.visibleVariables();
        } catch (AbsentInformationException e) {
            // The method has no local variable table, so there are no names to list.
            MessageOutput.printDirectln("Local variable information not available (compile with -g).");
            return;
        }
        Map values = frame.getValues(vars);
        // Two passes: arguments first, then locals. Each header prints only if that pass has a
        // variable.
        for (int pass = 0; pass < 2; pass++) {
            boolean header = false;
            for (Iterator it = vars.iterator(); it.hasNext();) {
                LocalVariable var = (LocalVariable) it.next();
                if (var.isArgument() != (pass == 0))
                    continue;
                if (!header) {
                    MessageOutput.printDirectln(pass == 0 ? "Method arguments:" : "Local variables:");
                    header = true;
                }
                MessageOutput.printDirectln(INDENT + var.name() + " = " + values.get(var));
            }
        }
    }

    /** One line a frame: "[n] class.method (file:line)", n from 1, the current frame marked. */
    public void dumpStack(ThreadInfo ti, boolean showPC) throws IncompatibleThreadStateException {
        List stack = ti.getStack();
        int current = ti.getCurrentFrameIndex();
        for (int i = 0; i < stack.size(); i++) {
            Location loc = ((StackFrame) stack.get(i)).location();
            StringBuffer line = new StringBuffer(i == current ? "     => " : INDENT);
            // Shown numbers count from 1, while the current frame index counts from 0.
            line.append('[').append(i + 1).append("] ");
            line.append(loc.declaringType().name()).append('.').append(loc.method().name()).append(" (");
            if (loc.method().isNative()) {
                line.append("native method");
            } else {
                try {
                    line.append(loc.sourceName()).append(':').append(loc.lineNumber());
                } catch (AbsentInformationException e) {
                    line.append("unknown source");
                }
            }
            line.append(')');
            // JDI gives -1 as the code index of a native method, so no pc is shown then.
            if (showPC && loc.codeIndex() != -1)
                line.append(", pc = ").append(loc.codeIndex());
            MessageOutput.printDirectln(line.toString());
        }
    }
}
