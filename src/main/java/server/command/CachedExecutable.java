/*
 * Precomputes what a command needs at run time from an Executable: a name-sorted parameter map
 * that also answers to one-character short names, the positional parameters in position order, and
 * the reflected exec method. The exec lookup expects a CommandEnvironment and an Executor first,
 * then one type per declared parameter or parser in declaration order.
 */
package server.command;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.util.Strings;

public record CachedExecutable(Executable executable, Map<String, Parameter> parameters, List<Parameter> positionals, Method method) {

    public static CachedExecutable cacheExecutable(Executable executable) {
        final Map<String, Parameter> parameters = new TreeMap<String, Parameter>();
        final Map<String, Parameter> params = executable.getParameters();
        parameters.putAll(params);

        // Sized by the parameter count; positions must be dense from 0, so positions 0 and 2
        // without 1 make the loop below throw for positions[1].
        final Parameter[] positions = new Parameter[parameters.size()];
        int pos = -1;

        for (final Parameter param : params.values()) {
            if (param.positional()) {
                positions[param.position()] = param;
                pos = param.position() > pos ? param.position() : pos;
            }

            // Stored under its one-character string, so the long and the short name reach the same
            // Parameter.
            if (param.shorthand()) { parameters.put("" + param.shortName(), param); }
        }

        final List<Parameter> positionals = new ArrayList<Parameter>();
        for (int z = 0; z <= pos; ++z) {
            if (positions[z] == null) { throw new NullPointerException("positions[" + z + "]"); }
            positionals.add(positions[z]);
        }

        final List<Class<?>> classes = Strings.list(CommandEnvironment.class, Executor.class);

        // A combiner contributes its combined type, a parameter without parsers counts as a
        // boolean flag, otherwise each parser adds its own type.
        for (final Parameter param : executable.getParamList()) {
            final ArgCombiner<?> combiner = param.combiner();
            if (combiner != null) {
                classes.add(combiner.getTypeClass());
                continue;
            } else if (param.parsers().isEmpty()) {
                classes.add(boolean.class);
                continue;
            }

            for (final ArgumentParser parser : param.parsers()) {
                classes.add(parser.getTypeClass(param.required()));
            }
        }

        final Method method;
        try {
            // getDeclaredMethod searches only the executable's own class, not superclasses; a
            // missing match becomes an unchecked exception.
            method = executable.getClass().getDeclaredMethod("exec", classes.toArray(new Class<?>[classes.size()]));
        } catch (NoSuchMethodException exc) {
            throw new RuntimeException(exc);
        }

        return new CachedExecutable(executable, parameters, positionals, method);
    }

    public String name() { return this.executable.getName(); }

    @Override
    public String toString() { return this.executable.getName(); }

}
