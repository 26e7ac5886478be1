package server.command;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record PatternReplacer(Pattern pattern, Function<String, String> function) {
	
	/**
	 * Group 1 of each match goes to the function and its result is substituted as it is, "$" and
	 * "\" included.
	 */
	public void replace (StringBuffer sb) {
		String text = sb.toString();
		// Cleared up front because the matcher reads the snapshot text and appends the result back
		// into sb.
		sb.delete(0, sb.length());
		Matcher matcher = pattern.matcher(text);
		
	    while (matcher.find()) {
	    	String orig = matcher.group(1), rep;
	        
	        if ((rep = function.apply(orig)) == null)
	        	throw new RunException("Variable '%s' konnte in diesem Kontext nicht ersetzt werden", orig);
	        
	        matcher.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
	    
	    matcher.appendTail(sb);
	}
	
}
