/*
 * Base for commands that declare their arguments through chained add calls, each wrapping one or
 * more ArgumentParsers, and optionally an ArgCombiner, into a Parameter. Parameters go into a name
 * map and an ordered list; CachedExecutable later reads both, using the list order to derive the
 * argument types of the command's exec method. Parameters added without a short name receive
 * consecutive positions from a shared counter, while short-named ones get -1. The required flag
 * stamped on each Parameter is whatever setParamsRequired or setParamsOptional last set, so call
 * order matters when declaring.
 */
package server.command;

import common.data.Color;
import common.util.CharValidator;
import common.util.LocalPos;
import common.util.Vec3;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import server.util.Strings;

public abstract class Command implements Executable {

    public static String asCommand(Color color, String command, Object... args) {
        return String.format(Color.DARK_GRAY + "[" + Color.COMMAND + "%s" + Color.DARK_GRAY + "]" + (color == null ? '\uf000' : color), String.format(command, args));
    }

    /**
     * The separator is added only once the builder is non-empty, so leading elements that map to
     * empty strings add none: with "," and ["", "a", "b"] the result is "a,b".
     */
    public static <T> String join(String separator, Function<T, String> func, Iterable<T> elems) {
        final StringBuilder sb = new StringBuilder();

        for (final T elem : elems) {
            if (sb.length() > 0) { sb.append(separator); }
            sb.append(func.apply(elem));
        }

        return sb.toString();
    }

    /**
     * String.valueOf renders null elements as "null".
     */
    public static <T> String join(String separator, Iterable<T> elems) {
        return join(separator, new Function<T, String>() {
            @Override
            public String apply(T t) { return String.valueOf(t); }
        }, elems);
    }

    private final String name;
    /**
     * Keyed by long name; a later parameter with the same name replaces the entry here while
     * argList keeps both.
     */
    private final Map<String, Parameter> parameters;
    /**
     * Declaration order, which CachedExecutable follows when building the exec argument types.
     */
    private final List<Parameter> argList;

    /**
     * Next position handed to a parameter added without a short name.
     */
    private int parPos;
    /**
     * Copied into each Parameter when it is added, so changing it later leaves earlier parameters
     * as they were.
     */
    private boolean parReq;

    protected Command(String name) {
        this.parameters = new HashMap<String, Parameter>();
        this.argList = new ArrayList<Parameter>();

        this.parPos = 0;
        this.parReq = true;
        this.name = name;
    }

    /**
     * Chainable; affects only parameters added after this call.
     */
    protected Command setParamsOptional() {
        this.parReq = false;
        return this;
    }

    protected Command setParamsRequired() {
        this.parReq = true;
        return this;
    }

    /**
     * Takes the next position and advances the counter, so positions follow the order of these
     * calls among unnamed parameters.
     */
    protected Command addParameter(String name, ArgCombiner<?> combiner, ArgumentParser... parsers) {
        final Parameter param = new Parameter(name, '\0', this.parPos++, this.parReq, Strings.list(parsers), combiner);
        this.parameters.put(name, param);
        this.argList.add(param);
        return this;
    }

    /**
     * Gets position -1 and leaves the counter untouched, so later unnamed parameters continue
     * without a gap.
     */
    protected Command addParameter(String name, char shortName, ArgCombiner<?> combiner, ArgumentParser... parsers) {
        final Parameter param = new Parameter(name, shortName, -1, this.parReq, Strings.list(parsers), combiner);
        this.parameters.put(name, param);
        this.argList.add(param);
        return this;
    }

    /**
     * Passes a null combiner, so each parser yields its own exec argument.
     */
    protected Command addParameter(String name, ArgumentParser... parsers) { return this.addParameter(name, null, parsers); }

    protected Command addParameter(String name, char shortName, ArgumentParser... parsers) {
        return this.addParameter(name, shortName, null, parsers);
    }

    /**
     * Uses the parser's own name as the parameter name.
     */
    protected Command addParameter(ArgumentParser parser) { return this.addParameter(parser.getName(), parser); }

    protected Command addParameter(char shortName, ArgumentParser parser) {
        return this.addParameter(parser.getName(), shortName, parser);
    }

    /**
     * Three DoubleParsers in [-1536, 1536] feed a combiner that builds a Vec3, so exec receives
     * one Vec3 for this parameter rather than three doubles. centered applies to x and z only;
     * when defaulted, each axis gets its DefType, otherwise null.
     */
    protected Command addVector(String name, boolean defaulted, boolean centered) {
        return this.addParameter(name, new ArgCombiner<Double>() {
            @Override
            public Vec3 combine(Double[] values) { return new Vec3(values[0], values[1], values[2]); }

            @Override
            public Class<?> getTypeClass() { return Vec3.class; }

            @Override
            public Class<Double> getInputClass() { return Double.class; }
        }, new ArgumentParser[] {
                                   new DoubleParser("x", defaulted ? DoubleParser.DefType.X : null, -1536D, 1536D, centered),
                                   new DoubleParser("y", defaulted ? DoubleParser.DefType.Y : null, -1536D, 1536D, false),
                                   new DoubleParser("z", defaulted ? DoubleParser.DefType.Z : null, -1536D, 1536D, centered)
        });
    }

    /**
     * Like addVector but with IntParsers combined into a LocalPos, and no centering option.
     */
    protected Command addLocalPos(String name, boolean defaulted) {
        return this.addParameter(name, new ArgCombiner<Integer>() {
            @Override
            public LocalPos combine(Integer[] values) { return new LocalPos(values[0], values[1], values[2]); }

            @Override
            public Class<?> getTypeClass() { return LocalPos.class; }

            @Override
            public Class<Integer> getInputClass() { return Integer.class; }
        }, new ArgumentParser[] {
                                   new IntParser("x", defaulted ? IntParser.CoordType.X : null, -1536, 1536),
                                   new IntParser("y", defaulted ? IntParser.CoordType.Y : null, -1536, 1536),
                                   new IntParser("z", defaulted ? IntParser.CoordType.Z : null, -1536, 1536)
        });
    }

    /**
     * Only x and z are parsed; combine reads them from values[0] and values[1] and fixes y at 0,
     * so x=5, z=7 gives LocalPos(5, 0, 7).
     */
    protected Command addLocalPosXZ(String name, boolean defaulted) {
        return this.addParameter(name, new ArgCombiner<Integer>() {
            @Override
            public LocalPos combine(Integer[] values) { return new LocalPos(values[0], 0, values[1]); }

            @Override
            public Class<?> getTypeClass() { return LocalPos.class; }

            @Override
            public Class<Integer> getInputClass() { return Integer.class; }
        }, new ArgumentParser[] {
                                   new IntParser("x", defaulted ? IntParser.CoordType.X : null, -1536, 1536),
                                   new IntParser("z", defaulted ? IntParser.CoordType.Z : null, -1536, 1536)
        });
    }

    /**
     * def is passed twice: as the default and again as the last argument, the slot ColorParser
     * fills with completions.
     */
    protected Command addInt(String name, char shortName, int min, int max, int def) {
        return this.addParameter(shortName, new IntParser(name, false, def, min, max, def));
    }

    protected Command addInt(String name, int min, int max, int def) {
        return this.addParameter(new IntParser(name, false, def, min, max, def));
    }

    /**
     * Same pattern as addInt with def, for long values.
     */
    protected Command addLong(String name, char shortName, long min, long max, long def) {
        return this.addParameter(shortName, new LongParser(name, def, min, max, def));
    }

    protected Command addLong(String name, long min, long max, long def) {
        return this.addParameter(new LongParser(name, def, min, max, def));
    }

    /**
     * ColorParser supplies the Color names as completions.
     */
    protected Command addColor(String name, char shortName, int def) {
        return this.addParameter(shortName, new ColorParser(name, def));
    }

    protected Command addColor(String name, int def) { return this.addParameter(new ColorParser(name, def)); }

    protected Command addDouble(String name, char shortName, double min, double max, double def) {
        return this.addParameter(shortName, new DoubleParser(name, def, min, max, false, def));
    }

    protected Command addDouble(String name, double min, double max, double def) {
        return this.addParameter(new DoubleParser(name, def, min, max, false, def));
    }

    /**
     * Passes null as the default and no trailing arguments.
     */
    protected Command addInt(String name, char shortName, int min, int max) {
        return this.addParameter(shortName, new IntParser(name, false, null, min, max));
    }

    protected Command addInt(String name, int min, int max) {
        return this.addParameter(new IntParser(name, false, null, min, max));
    }

    protected Command addDouble(String name, char shortName, double min, double max) {
        return this.addParameter(shortName, new DoubleParser(name, null, min, max, false));
    }

    /**
     * Range -180 to 180; defaulted selects DefType.YAW, otherwise null.
     */
    protected Command addYaw(String name, boolean defaulted) {
        return this.addParameter(new DoubleParser(name, defaulted ? DoubleParser.DefType.YAW : null, -180D, 180D, false));
    }

    /**
     * Pitch is limited to -89..89, narrower than the yaw range.
     */
    protected Command addPitch(String name, boolean defaulted) {
        return this.addParameter(new DoubleParser(name, defaulted ? DoubleParser.DefType.PITCH : null, -89D, 89D, false));
    }

    protected Command addDouble(String name, double min, double max) {
        return this.addParameter(new DoubleParser(name, null, min, max, false));
    }

    /**
     * With no parsers and no combiner, CachedExecutable maps this flag to a boolean exec argument.
     */
    protected Command addFlag(String name, char shortName) { return this.addParameter(name, shortName); }

    /**
     * The overloads without def pass null as the default.
     */
    protected <T> Command addEnum(String name, T def, Class<T> clazz, T... values) {
        return this.addParameter(new EnumParser(name, clazz, def, values));
    }

    protected <T> Command addEnum(String name, Class<T> clazz, T... values) { return this.addEnum(name, null, clazz, values); }

    /**
     * Array.newInstance makes a T[] of the runtime class, so toArray yields a correctly typed
     * array for the varargs overload.
     */
    protected <T> Command addEnum(String name, T def, Class<T> clazz, Collection<T> values) {
        return this.addEnum(name, def, clazz, values.toArray((T[]) Array.newInstance(clazz, values.size())));
    }

    protected <T> Command addEnum(String name, Class<T> clazz, Collection<T> values) { return this.addEnum(name, null, clazz, values); }

    protected <T> Command addEnum(String name, char shortName, T def, Class<T> clazz, T... values) {
        return this.addParameter(shortName, new EnumParser(name, clazz, def, values));
    }

    /**
     * TagParser gets null as its second argument; the char overload makes it a named parameter.
     */
    protected Command addTag(String name) { return this.addParameter(new TagParser(name, null)); }

    protected Command addTag(String name, char shortName) { return this.addParameter(shortName, new TagParser(name, null)); }

    /**
     * The user, player and entity helpers below pass defaulted and policy straight to their
     * parsers; overloads without a char add unnamed parameters, those with one add named ones.
     */
    protected Command addUser(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new UserParser(name, defaulted, policy));
    }

    protected Command addPlayer(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new PlayerParser(name, defaulted, policy));
    }

    protected Command addPlayer(String name, char shortName, boolean defaulted, UserPolicy policy) {
        return this.addParameter(shortName, new PlayerParser(name, defaulted, policy));
    }

    protected Command addPlayerList(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new PlayerListParser(name, defaulted, policy));
    }

    protected Command addPlayerEntity(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new PlayerEntityParser(name, defaulted, policy));
    }

    protected Command addPlayerEntity(String name, char shortName, boolean defaulted, UserPolicy policy) {
        return this.addParameter(shortName, new PlayerEntityParser(name, defaulted, policy));
    }

    protected Command addPlayerItem(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new PlayerItemParser(name, defaulted, policy));
    }

    protected Command addPlayerItem(String name, char shortName, boolean defaulted, UserPolicy policy) {
        return this.addParameter(shortName, new PlayerItemParser(name, defaulted, policy));
    }

    protected Command addPlayerEntityList(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new PlayerEntityListParser(name, defaulted, policy));
    }

    protected Command addPlayerEntityList(String name, char shortName, boolean defaulted, UserPolicy policy) {
        return this.addParameter(shortName, new PlayerEntityListParser(name, defaulted, policy));
    }

    /**
     * Same parser as addLivingEntity except that the third argument is false.
     */
    protected Command addEntity(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new EntityParser(name, defaulted, false, policy));
    }

    protected Command addEntity(String name, char shortName, boolean defaulted, UserPolicy policy) {
        return this.addParameter(shortName, new EntityParser(name, defaulted, false, policy));
    }

    protected Command addEntityList(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new EntityListParser(name, defaulted, false, policy));
    }

    protected Command addEntityList(String name, char shortName, boolean defaulted, UserPolicy policy) {
        return this.addParameter(shortName, new EntityListParser(name, defaulted, false, policy));
    }

    protected Command addLivingEntity(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new EntityParser(name, defaulted, true, policy));
    }

    protected Command addLivingEntityList(String name, boolean defaulted, UserPolicy policy) {
        return this.addParameter(new EntityListParser(name, defaulted, true, policy));
    }

    /**
     * StringParser gets a null default and null min, max and validator; completions are either
     * fixed values or a StringCompleter.
     */
    protected Command addString(String name, boolean allowEmpty, Object... completions) {
        return this.addParameter(new StringParser(name, null, allowEmpty, null, null, null, completions));
    }

    protected Command addString(String name, char shortName, boolean allowEmpty, Object... completions) {
        return this.addParameter(shortName, new StringParser(name, null, allowEmpty, null, null, null, completions));
    }

    protected Command addString(String name, char shortName, boolean allowEmpty, StringCompleter completer) {
        return this.addParameter(shortName, new StringParser(name, null, allowEmpty, null, null, null, completer));
    }

    protected Command addString(String name, boolean allowEmpty, StringCompleter completer) {
        return this.addParameter(new StringParser(name, null, allowEmpty, null, null, null, completer));
    }

    /**
     * Overloads taking def pass it as the parser's default.
     */
    protected Command addString(String name, String def, boolean allowEmpty, Object... completions) {
        return this.addParameter(new StringParser(name, def, allowEmpty, null, null, null, completions));
    }

    protected Command addString(String name, String def, boolean allowEmpty, StringCompleter completer) {
        return this.addParameter(new StringParser(name, def, allowEmpty, null, null, null, completer));
    }

    /**
     * Bounded form: min, max and validator are forwarded and no completions are given.
     */
    protected Command addString(String name, boolean allowEmpty, Integer min, Integer max, CharValidator validator) {
        return this.addParameter(new StringParser(name, null, allowEmpty, min, max, validator));
    }

    @Override
    public Map<String, Parameter> getParameters() { return this.parameters; }

    @Override
    public List<Parameter> getParamList() { return this.argList; }

    @Override
    public String getName() { return this.name; }

}
