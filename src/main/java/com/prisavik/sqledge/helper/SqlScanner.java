package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.SqlEdgePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.SWT;

/**
 * Sql scanner to configure the tokens used for syntax highlighting.
 */
public class SqlScanner extends RuleBasedScanner implements FilterDefaults {

    public IToken keywordToken;
    public IToken literalToken;
    public IToken functionToken; // aggregate functions
    public IToken defaultToken;

    public List ruleList; // list of rules

    /**
     * Tokens must exist before the rules are built, and createRules must run before configure,
     * which copies ruleList.
     */
    public SqlScanner(List functions, List literals, List keywords) {

        ColorManager colors = SqlEdgePlugin.getDefault().getColorProvider();

        keywordToken = new Token(
                new TextAttribute(colors.getColor(ColorManager.BRIGHT_BLUE),
                                  colors.getColor(ColorManager.WHITE),
                                  SWT.NONE));
        literalToken = new Token(
                new TextAttribute(colors.getColor(ColorManager.BLUE),
                                  colors.getColor(ColorManager.WHITE),
                                  SWT.NONE));
        functionToken = new Token(
                new TextAttribute(colors.getColor(ColorManager.PURPLE),
                                  colors.getColor(ColorManager.WHITE),
                                  SWT.NONE));

        defaultToken = new Token(
                new TextAttribute(colors.getColor(ColorManager.BLACK)));
        // Returned for text that no rule matches.
        setDefaultReturnToken(defaultToken);

        createRules(colors);
        configure(functions, literals, keywords);
    }

    /* Define new rules. */
    private void createRules(ColorManager colors) {
        // Create token(s)
        ruleList = new ArrayList();

        Token doublequote = new Token(new TextAttribute(
                colors.getColor(ColorManager.RED)));
        // Define rules
        Token dashdash_comment = new Token(new TextAttribute(colors.getColor(ColorManager.TEAL)));
        // Rules are tried in list order and the first match wins, so comments are recognized
        // before strings and words.
        ruleList.add(new EndOfLineRule("--", dashdash_comment));
        ruleList.add(new MultiLineRule("/*", "*/",
                dashdash_comment));
        // Single-quoted strings end on the same line, with backslash as the escape character. They
        // use the red token named doublequote.
        ruleList.add(new SingleLineRule("'", "'",
                doublequote, '\\'));
        // Add generic whitespace rule.
        ruleList.add(new WhitespaceRule(new WhitespaceDetector()));
    }

    /* Define keyword rules. */
    private void buildWordRules(List functions, List literals, List keywords, List rules) {
        KeywordRule wordrule = new KeywordRule(new KeywordWordDetector(),
                defaultToken);

        // unquoted words detection
        // Detect common keywords and functions
        int i = 0;
        // Words are registered in this order: built-in keywords, built-in functions, functions,
        // literals, then configured keywords.
        for (i = 0; i < KEYWORDS.length; i++) {
            wordrule.addKeyword(KEYWORDS[i], keywordToken);
        }
        for (i = 0; i < BUILTIN_FUNCTIONS.length; i++) {
            if (BUILTIN_FUNCTIONS[i] == null) continue;
            // Null entries and entries containing a space are skipped.
            if (BUILTIN_FUNCTIONS[i].indexOf(" ") >=0 ) continue; // ignore word with spaces
            wordrule.addKeyword(BUILTIN_FUNCTIONS[i], functionToken);
        }
        // Use configured functions
        String[] funcs = DEFAULT_FUNCTIONS;
        // A null or empty list keeps DEFAULT_FUNCTIONS; otherwise the configured list replaces
        // them. Literals follow the same rule.
        if (functions != null && !functions.isEmpty()) {
            // The list must hold only strings, or toArray throws ArrayStoreException.
            funcs = (String[])functions.toArray(new String[0]);
        }
        for (i = 0; i < funcs.length; i++) {
            if (funcs[i] == null) continue;
            if (funcs[i].indexOf(" ") >=0 ) continue; // ignore word with spaces
            wordrule.addKeyword(funcs[i], functionToken);
        }
        // Use configured literals
        String[] lits = DEFAULT_LITERALS;
        if (literals != null && !literals.isEmpty()) {
            lits = (String[])literals.toArray(new String[0]);
        }
        for (i = 0; i < lits.length; i++) {
            if (lits[i] == null) continue;
            if (lits[i].indexOf(" ") >=0 ) continue; // ignore word with spaces
            wordrule.addKeyword(lits[i], literalToken);
        }
        // Use configured keywords
        if (keywords != null && !keywords.isEmpty()) {
            // Configured keywords are added to KEYWORDS and never replace them.
            for (Iterator iter=keywords.iterator(); iter.hasNext();) {
                String tmpword = (String)iter.next();
                if (tmpword == null) continue;
                if (tmpword.indexOf(" ") >=0 ) continue; // ignore word with spaces
                wordrule.addKeyword(tmpword, keywordToken);
            }
        }
        // Called once after all words are added and before the rule joins the list.
        wordrule.applyKeywords();
        rules.add(wordrule);
    }

    /**
     * Set scanner rules based on the given input.
     */
    public void configure(List functions, List literals, List keywords) {
        // List set of rules to be applied.
        List rule_list = new ArrayList();
        // Load up non-keyword rules.
        rule_list.addAll(ruleList); // Add back in general rules (comments, strings, etc)
        // Generate word rules for all keywords, functions and literals
        buildWordRules(functions, literals, keywords, rule_list);
        // Convert to an array and apply to the scanner
        IRule[] completionRules = new IRule[rule_list.size()];
        rule_list.toArray(completionRules);
        // Each call rebuilds the full rule set with the word rule after the general rules, so
        // configure can be called again with new word lists.
        setRules(completionRules);
    }
}
