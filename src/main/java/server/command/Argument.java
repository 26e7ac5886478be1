/*
 * One parsed parameter: the word position it started at, its raw input words, and its parsed
 * values keyed by parser name.
 */
package server.command;

import java.util.Map;

public record Argument(Parameter parameter, int position, String[] inputs, Map<String, Object> values)
{
}
