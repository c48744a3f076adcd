package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The text buffers end names and expressions with '\n', table lines with '\r' and a whole table
 * with '\f'. textPointerPos, parseStart, cursorX2 and syntaxLine are shared scratch fields, so
 * each helper overwrites the positions left by the one before it. drawing acts as the abort flag:
 * each step checks it after a call and returns once it is set.
 */
public final class MainCanvas
  extends Canvas
  implements CommandListener, Runnable
{
	public Display display;
	public boolean started = false;
	public boolean menuVisible = false;
	public boolean shiftPressed = false;
	public boolean alphaMode;
	public boolean helpVisible = false;
	public boolean graphVisible = false;
	public boolean tableVisible = false;
	public int selectedIndex;
	public boolean resultVisible = false;
	public boolean errorVisible = false;
	public boolean editing = false;
	public boolean scrolling = false;
	public boolean exiting = false;
	public int menuIndex;
	public int decimalPlaces = 4;
	public int scrollX;
	public int scrollY;
	private int lastKeyCode;
	private final String[] keyTokens = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()",
			"sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans", "fact()",
			"pi", "e", "cs", "R/D", "int()", "abs()"};
	public Timer timer;
	public boolean extremeEnabled = false;
	public int syntaxPos;
	public boolean equationMode;
	public boolean calcRunning;
	public int bracketEnd;
	public double minVal;
	public double maxVal;
	public double parseVal;
	public int bufferSize;
	public char[] chExpression;
	public char[] funcName;
	public char[] statementBuf;
	public int varScanPos;
	public int bufferSize2;
	public char[] assignBuf;
	public String inputStr;
	public int exprStart;
	public char[] chFunction;
	public String parseBuffer;
	public String errorMessage;
	public char[] lookupName;
	public String expressionStr;
	public char[] outputBuffer2;
	public int syntaxLine;
	public int valueStart;
	public int tokenStart;
	public int tokenEnd;
	public int nameStart;
	public boolean drawing;
	public boolean graphEnabled;
	public boolean parseAllProductions;
	public int colorIndex;
	public char assignChar;
	public char spaceChar;
	public char separatorChar;
	public char[] lineBuffer;
	public char[] workBuf;
	public char[] exprBuf;
	public char[] echoBuffer;
	public char[] statementBuf2;
	public char[] definitionBuf;
	public char[] chMonitor;
	public char[] newexpr;
	public int textPointerPos;
	public int parseStart;
	public int currentColor;
	public int cursorX2;

	// Looks up funcName in echoBuffer; on success syntaxLine holds the start of the matching line.
	private boolean findMatchInText()
	{
		boolean flag = false;
		textPointerPos = 1;
		cursorX2 = 0;
		for(; echoBuffer[textPointerPos] != '\f' && funcName[cursorX2] != '\n';)
		{
			if(echoBuffer[textPointerPos] == funcName[cursorX2])
			{
				flag = true;
				cursorX2++;
			} else
			{
				flag = false;
			}
			if(!flag)
			{
				// On a mismatch the rest of the line is skipped. The increment at the bottom of
				// the loop then lands on the next line's first character, so names match only at a
				// line start.
				for(textPointerPos = textPointerPos; echoBuffer[textPointerPos] != '\r' && echoBuffer[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(echoBuffer[textPointerPos] == '\f')
				{
					return false;
				}
				cursorX2 = 0;
			}
			// A full name match counts only when the next table character is assignChar. So
			// looking up "ab" skips a line starting "abc=" and goes on to the next line.
			if(flag && funcName[cursorX2] == '\n' && echoBuffer[textPointerPos] != '\f' && echoBuffer[textPointerPos + 1] != assignChar)
			{
				for(textPointerPos = textPointerPos; echoBuffer[textPointerPos] != '\r' && echoBuffer[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(echoBuffer[textPointerPos] == '\f')
				{
					return false;
				}
				cursorX2 = 0;
				flag = false;
			}
			textPointerPos++;
		}

		// The loop has already stepped one past the last matched character, and stepping back
		// keeps the backward walk inside the matched line.
		textPointerPos--;
		if(flag && funcName[cursorX2] == '\n')
		{
			// The walk back stops at '\t' or '\r', so index 0 of the table has to hold one of
			// them. The forward scan starts at 1 for the same reason.
			for(textPointerPos = textPointerPos; echoBuffer[textPointerPos] != '\t' && echoBuffer[textPointerPos] != '\r'; textPointerPos--) { }
			textPointerPos++;
			syntaxLine = textPointerPos;
			return true;
		} else
		{
			return false;
		}
	}

	// Returns true when a name followed by '(' is not a known function.
	private boolean checkFunctionName(int i)
	{
		for(; statementBuf[i] != '\n';)
		{
			for(; statementBuf[i] != '(' && statementBuf[i] != '\n'; i++) { }
			if(statementBuf[i] == '(')
			{
				// syntaxPos points just past the '(' under test, so on a true result it marks the
				// call of the unknown name.
				syntaxPos = i + 1;
				int j = i;
				j--;
				// A '(' not preceded by a digit or lowercase letter is plain grouping and is not
				// checked.
				if((statementBuf[j] >= '0' && statementBuf[j] <= '9') || (statementBuf[j] >= 'a' && statementBuf[j] <= 'z'))
				{
					for(; (statementBuf[j] >= '0' && statementBuf[j] <= '9') || (statementBuf[j] >= 'a' && statementBuf[j] <= 'z'); j--) { }
					j++;
					extractFunctionName(j);
					String s = new String(funcName);
					s = "";
					for(int k = 0; funcName[k] != '\n'; k++)
					{
						s = s + funcName[k];
					}

					Integer value;
					if((value = (Integer)ExpressionParser.definitions.get(s)) == null)
					{
						return true;
					}
				}
				i++;
			}
		}
		return false;
	}

	private void applyFirstDefinition(Graphics graphics)
	{
		// Relies on syntaxLine from a lookup that matched in definitionBuf. Only the value after
		// '=' is copied, up to the line or table end.
		for(textPointerPos = syntaxLine; definitionBuf[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; definitionBuf[parseStart] != '\r' && definitionBuf[parseStart] != '\f'; parseStart++)
		{
			exprBuf[textPointerPos] = definitionBuf[parseStart];
			textPointerPos++;
		}

		exprBuf[textPointerPos] = '\r';
		currentColor = colorIndex;
		rebuildLine(graphics);
	}

	private void applySecondDefinition(Graphics graphics)
	{
		// Relies on syntaxLine from a match in statementBuf2.
		for(textPointerPos = syntaxLine; statementBuf2[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; statementBuf2[parseStart] != '\r' && statementBuf2[parseStart] != '\f'; parseStart++)
		{
			exprBuf[textPointerPos] = statementBuf2[parseStart];
			textPointerPos++;
		}

		exprBuf[textPointerPos] = '\r';
		currentColor = colorIndex;
		rebuildLine(graphics);
	}

	private void applyThirdDefinition(Graphics graphics)
	{
		// Relies on syntaxLine from a match in chMonitor.
		for(textPointerPos = syntaxLine; chMonitor[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; chMonitor[parseStart] != '\r' && chMonitor[parseStart] != '\f'; parseStart++)
		{
			exprBuf[textPointerPos] = chMonitor[parseStart];
			textPointerPos++;
		}

		exprBuf[textPointerPos] = '\r';
		currentColor = colorIndex;
		rebuildLine(graphics);
	}

	// Evaluates the index expressions inside each "[...]" and substitutes their values.
	private void processBrackets(Graphics graphics)
	{
		int i = 0;
		for(; parseBuffer.charAt(i) != '\n';)
		{
			for(; parseBuffer.charAt(i) != '[' && parseBuffer.charAt(i) != '\n'; i++) { }
			if(parseBuffer.charAt(i) == '[')
			{
				exprStart = i;
				int i1 = 0;
				// Each index is evaluated as the assignment "va=<index>" ending in '\t'; for
				// example "a[2+1]" gives "va=2+1".
				assignBuf[i1++] = 'v';
				assignBuf[i1++] = 'a';
				assignBuf[i1++] = '=';
				i++;
				for(; parseBuffer.charAt(i) != ']' && parseBuffer.charAt(i) != ',' && parseBuffer.charAt(i) != '\n'; i1++)
				{
					assignBuf[i1] = parseBuffer.charAt(i);
					i++;
				}

				assignBuf[i1] = '\t';
				if(parseBuffer.charAt(i) == '\n')
				{
					errorMessage = "  \']\' expected";
					setErrorMessage();
					drawing = true;
					return;
				}
				inputStr = new String(assignBuf);
				evaluateEquation(graphics);
				if(drawing)
				{
					return;
				}
				// Keeps the text up to and including the '[', puts the value in place of the first
				// index and keeps everything from the ']' or ',' on. With outputBuffer2 holding
				// "3", "a[2+1]" becomes "a[3]".
				rebuildAfterBracket(exprStart);
				if(drawing)
				{
					return;
				}
				// parseBuffer was rebuilt, so the ']' or ',' is found again starting from the '['.
				for(i = exprStart; parseBuffer.charAt(i) != ']' && parseBuffer.charAt(i) != ','; i++) { }
				if(parseBuffer.charAt(i) == ',')
				{
					int j1 = i;
					int k = 0;
					assignBuf[k++] = 'v';
					assignBuf[k++] = 'a';
					assignBuf[k++] = '=';
					i++;
					for(; parseBuffer.charAt(i) != ']'; k++)
					{
						assignBuf[k] = parseBuffer.charAt(i);
						i++;
					}

					assignBuf[k] = '\t';
					inputStr = new String(assignBuf);
					evaluateEquation(graphics);
					if(drawing)
					{
						return;
					}
					// j1 is the comma position, so the comma stays and only the second index is
					// replaced.
					rebuildExpr(j1);
				}
				if(!calcRunning)
				{
					parseParamName(graphics, exprStart);
					if(drawing)
					{
						return;
					}
				}
				// Without calcRunning, exprStart now holds nameStart, so scanning resumes at the
				// start of the substituted value and brackets inside it are handled too. Otherwise
				// it resumes just past the '['.
				i = exprStart;
			}
			if(parseBuffer.charAt(i) != '\n')
			{
				i++;
			}
		}

	}

	private void rebuildExpr(int i)
	{
		parseStart = 0;
		textPointerPos = 0;
		for(; parseStart <= i; parseStart++)
		{
			workBuf[textPointerPos] = parseBuffer.charAt(parseStart);
			textPointerPos++;
		}

		for(parseStart = 0; outputBuffer2[parseStart] != '\n'; parseStart++)
		{
			workBuf[textPointerPos] = outputBuffer2[parseStart];
			textPointerPos++;
		}

		parseStart = i;
		do
		{
			parseStart++;
		} while(parseBuffer.charAt(parseStart) != ']' && parseBuffer.charAt(parseStart) != ',');
		for(; parseBuffer.charAt(parseStart) != '\n'; parseStart++)
		{
			workBuf[textPointerPos] = parseBuffer.charAt(parseStart);
			textPointerPos++;
		}

		workBuf[textPointerPos] = '\r';
		textPointerPos = 0;
		chExpression = new char[bufferSize];
		for(; workBuf[textPointerPos] != '\r'; textPointerPos++)
		{
			chExpression[textPointerPos] = workBuf[textPointerPos];
		}

		chExpression[textPointerPos] = '\n';
		parseBuffer = new String(chExpression);
		// parseStart is left on the closing ']'.
		parseStart = i;
		do
		{
			parseStart++;
		} while(parseBuffer.charAt(parseStart) != ']');
	}

	private void parseParamName(Graphics graphics, int i)
	{
		int j = i;
		lookupName = new char[bufferSize];
		// Walks back from the '[' to an operator, '(', '{', separatorChar or the start of the
		// text. j >= 0 ends the walk before index -1 when the name begins the expression.
		for(; j >= 0 && parseBuffer.charAt(j) != '=' && parseBuffer.charAt(j) != '+' && parseBuffer.charAt(j) != '-' && parseBuffer.charAt(j) != '/' && parseBuffer.charAt(j) != '*' && parseBuffer.charAt(j) != '(' && parseBuffer.charAt(j) != '{' && parseBuffer.charAt(j) != separatorChar; j--) { }
		nameStart = j + 1;
		textPointerPos = j + 1;
		parseStart = 0;
		for(; parseBuffer.charAt(textPointerPos) != ']'; textPointerPos++)
		{
			// Spaces are dropped, so "m [1, 2]" is compared as "m[1,2]".
			if(parseBuffer.charAt(textPointerPos) != spaceChar)
			{
				lookupName[parseStart] = parseBuffer.charAt(textPointerPos);
				parseStart++;
			}
		}

		// bracketEnd is the first character after ']', and mergeDefinition keeps the text from
		// there on.
		bracketEnd = textPointerPos + 1;
		exprStart = nameStart;
		lookupName[parseStart] = ']';
		parseStart++;
		lookupName[parseStart] = '\n';
		if(findParamMatch())
		{
			mergeDefinition();
		} else
		{
			errorMessage = " is not defined";
			readName(graphics, tokenStart);
			drawing = true;
		}
	}

	// Replaces the name at nameStart..bracketEnd in parseBuffer with its value from chMonitor.
	private void mergeDefinition()
	{
		// syntaxLine has to come from a successful findParamMatch, which points it at a line of
		// chMonitor.
		for(textPointerPos = syntaxLine; chMonitor[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; chMonitor[parseStart] != '\r' && chMonitor[parseStart] != '\f'; parseStart++)
		{
			exprBuf[textPointerPos] = chMonitor[parseStart];
			textPointerPos++;
		}

		exprBuf[textPointerPos] = '\r';
		// The result is parseBuffer before nameStart, then the value, then parseBuffer from
		// bracketEnd. With m[1]=5, "2*m[1]+1" becomes "2*5+1".
		for(textPointerPos = 0; textPointerPos < nameStart; textPointerPos++)
		{
			workBuf[textPointerPos] = parseBuffer.charAt(textPointerPos);
		}

		for(parseStart = 0; exprBuf[parseStart] != '\r'; parseStart++)
		{
			workBuf[textPointerPos] = exprBuf[parseStart];
			textPointerPos++;
		}

		for(parseStart = bracketEnd; parseBuffer.charAt(parseStart) != '\n'; parseStart++)
		{
			workBuf[textPointerPos] = parseBuffer.charAt(parseStart);
			textPointerPos++;
		}

		workBuf[textPointerPos] = '\r';
		chFunction = new char[bufferSize];
		for(textPointerPos = 0; workBuf[textPointerPos] != '\r'; textPointerPos++)
		{
			chFunction[textPointerPos] = workBuf[textPointerPos];
		}

		chFunction[textPointerPos] = '\n';
		parseBuffer = new String(chFunction);
	}

	private boolean findParamMatch()
	{
		// Same line-start search as findMatchInText, over chMonitor with lookupName. syntaxLine
		// changes only on success.
		boolean flag = false;
		textPointerPos = 1;
		cursorX2 = 0;
		for(; chMonitor[textPointerPos] != '\f' && lookupName[cursorX2] != '\n';)
		{
			if(chMonitor[textPointerPos] == lookupName[cursorX2])
			{
				flag = true;
				cursorX2++;
			} else
			{
				flag = false;
			}
			if(!flag)
			{
				for(textPointerPos = textPointerPos; chMonitor[textPointerPos] != '\r' && chMonitor[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(chMonitor[textPointerPos] == '\f')
				{
					return false;
				}
				cursorX2 = 0;
			}
			if(flag && lookupName[cursorX2] == '\n' && chMonitor[textPointerPos] != '\f' && chMonitor[textPointerPos + 1] != assignChar)
			{
				for(textPointerPos = textPointerPos; chMonitor[textPointerPos] != '\r' && chMonitor[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(chMonitor[textPointerPos] == '\f')
				{
					return false;
				}
				cursorX2 = 0;
				flag = false;
			}
			textPointerPos++;
		}

		textPointerPos--;
		if(flag && lookupName[cursorX2] == '\n')
		{
			for(textPointerPos = textPointerPos; chMonitor[textPointerPos] != '\t' && chMonitor[textPointerPos] != '\r'; textPointerPos--) { }
			textPointerPos++;
			syntaxLine = textPointerPos;
			return true;
		} else
		{
			return false;
		}
	}

	private void rebuildAfterBracket(int i)
	{
		parseStart = 0;
		textPointerPos = 0;
		for(; parseStart <= i; parseStart++)
		{
			workBuf[textPointerPos] = parseBuffer.charAt(parseStart);
			textPointerPos++;
		}

		for(parseStart = 0; outputBuffer2[parseStart] != '\n'; parseStart++)
		{
			workBuf[textPointerPos] = outputBuffer2[parseStart];
			textPointerPos++;
		}

		parseStart = i;
		do
		{
			parseStart++;
		} while(parseBuffer.charAt(parseStart) != ']' && parseBuffer.charAt(parseStart) != ',');
		for(; parseBuffer.charAt(parseStart) != '\n'; parseStart++)
		{
			workBuf[textPointerPos] = parseBuffer.charAt(parseStart);
			textPointerPos++;
		}

		workBuf[textPointerPos] = '\r';
		textPointerPos = 0;
		chExpression = new char[bufferSize];
		for(; workBuf[textPointerPos] != '\r'; textPointerPos++)
		{
			chExpression[textPointerPos] = workBuf[textPointerPos];
		}

		chExpression[textPointerPos] = '\n';
		parseBuffer = new String(chExpression);
		parseStart = i;
		do
		{
			parseStart++;
		} while(parseBuffer.charAt(parseStart) != ']' && parseBuffer.charAt(parseStart) != '[' && parseBuffer.charAt(parseStart) != '\n');
		if(parseBuffer.charAt(parseStart) == '\n' || parseBuffer.charAt(parseStart) == '[')
		{
			errorMessage = "  \']\' expected";
			setErrorMessage();
			drawing = true;
		}
	}

	// Looks the name up in each definition table in turn.
	private void dispatchDefinition(Graphics graphics)
	{

		// Tables are tried in a fixed order and the first one holding the name supplies its value.
		// Reordering these calls changes which definition wins when a name is stored in more than
		// one.
		if(findAssignment())
		{
			replaceValue(graphics);
		} else
		{
			if(matchParamInEquation())
			{
				applySecondDefinition(graphics);
			} else
			{
				if(findParamMatch())
				{
					applyThirdDefinition(graphics);
				} else
				{
					if(findPattern())
					{
						applyFirstDefinition(graphics);
					} else
					{
						errorMessage = " is not defined";
						readName(graphics, tokenStart);
						drawing = true;
					}
				}
			}
		}
	}

	private void parseEquationTail(Graphics graphics, int i)
	{
		graphEnabled = false;
		equationMode = false;
		// A name followed directly by the end of its line has no right-hand side, so its stored
		// definition is used instead.
		if(lineBuffer[i + 1] == '\r' || lineBuffer[i + 1] == '\f')
		{
			dispatchDefinition(graphics);
			return;
		}
		if(isConstantExpression())
		{
			varScanPos = 0;
			while(findVariable(varScanPos))
			{
				if(findAssignment())
				{
					substituteAssignment();
				} else
				{
					if(matchParamInEquation())
					{
						rebuildFromDefaults();
					} else
					{
						errorMessage = " not defined";
						buildFormula();
						return;
					}
				}
			}
			processBrackets(graphics);
			if(drawing)
			{
				return;
			}
			composeLabel(graphics);
			expressionStr = extractText(tokenStart, tokenEnd);
			return;
		} else
		{
			graphEnabled = false;
			if(findAssignment())
			{
				if(parseAllProductions)
				{
					composeLabelCopy(graphics);
					if(drawing)
					{
						return;
					}
					graphEnabled = true;
					return;
				} else
				{
					return;
				}
			} else
			{
				composeLabelCopy(graphics);
				if(drawing)
				{
					return;
				}
				equationMode = true;
				return;
			}
		}
	}

	private boolean matchParamInEquation()
	{
		// Same line-start search, over statementBuf2 with lookupName.
		boolean flag = false;
		textPointerPos = 1;
		cursorX2 = 0;
		for(; statementBuf2[textPointerPos] != '\f' && lookupName[cursorX2] != '\n';)
		{
			if(statementBuf2[textPointerPos] == lookupName[cursorX2])
			{
				flag = true;
				cursorX2++;
			} else
			{
				flag = false;
			}
			if(!flag)
			{
				for(textPointerPos = textPointerPos; statementBuf2[textPointerPos] != '\r' && statementBuf2[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(statementBuf2[textPointerPos] == '\f')
				{
					return false;
				}
				cursorX2 = 0;
			}
			if(flag && lookupName[cursorX2] == '\n' && statementBuf2[textPointerPos] != '\f' && statementBuf2[textPointerPos + 1] != assignChar)
			{
				for(textPointerPos = textPointerPos; statementBuf2[textPointerPos] != '\r' && statementBuf2[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(statementBuf2[textPointerPos] == '\f')
				{
					return false;
				}
				cursorX2 = 0;
				flag = false;
			}
			textPointerPos++;
		}

		textPointerPos--;
		if(flag && lookupName[cursorX2] == '\n')
		{
			for(textPointerPos = textPointerPos; statementBuf2[textPointerPos] != '\t' && statementBuf2[textPointerPos] != '\r'; textPointerPos--) { }
			textPointerPos++;
			syntaxLine = textPointerPos;
			return true;
		} else
		{
			return false;
		}
	}

	// Stores outputBuffer2 as the value of lookupName in statementBuf2, replacing an existing value or appending a new line.
	private void swapDefinitionPart(Graphics graphics)
	{
		if(matchParamInEquation())
		{
			for(textPointerPos = syntaxLine; statementBuf2[textPointerPos] != '='; textPointerPos++) { }
			textPointerPos++;
			valueStart = textPointerPos;
			// The rest of the table after the old value, starting with that line's '\r', is saved
			// in newexpr and copied back after the new value. This lets a longer or shorter value
			// shift the following lines.
			for(parseStart = textPointerPos; statementBuf2[parseStart] != '\r' && statementBuf2[parseStart] != '\f'; parseStart++) { }
			textPointerPos = parseStart;
			parseStart = 0;
			for(; statementBuf2[textPointerPos] != '\f'; textPointerPos++)
			{
				newexpr[parseStart] = statementBuf2[textPointerPos];
				parseStart++;
			}

			newexpr[parseStart] = '\f';
			textPointerPos = valueStart;
			parseStart = 0;
			for(; outputBuffer2[parseStart] != '\n'; textPointerPos++)
			{
				statementBuf2[textPointerPos] = outputBuffer2[parseStart];
				parseStart++;
			}

			parseStart = 0;
			for(; newexpr[parseStart] != '\f'; textPointerPos++)
			{
				statementBuf2[textPointerPos] = newexpr[parseStart];
				parseStart++;
			}

		} else
		{
			// Name not yet stored: a line "name=value\r" is appended where the '\f' stood, and the
			// '\f' is written again after it.
			for(textPointerPos = 0; statementBuf2[textPointerPos] != '\f'; textPointerPos++) { }
			for(parseStart = 0; lookupName[parseStart] != '\n'; parseStart++)
			{
				statementBuf2[textPointerPos] = lookupName[parseStart];
				textPointerPos++;
			}

			statementBuf2[textPointerPos] = '=';
			textPointerPos++;
			parseStart = 0;
			for(; outputBuffer2[parseStart] != '\n'; textPointerPos++)
			{
				statementBuf2[textPointerPos] = outputBuffer2[parseStart];
				parseStart++;
			}

			statementBuf2[textPointerPos] = '\r';
			textPointerPos++;
		}
		statementBuf2[textPointerPos] = '\f';
	}

	private void skipBalancedParens(int onCursor)
	{
		// Depth starts at 1 because the caller has already stepped past the opening '('.
		int i = 1;
		int j = onCursor;
		boolean flag = true;
		for(; flag;)
		{
			// Only checks that the brackets close before the end of the line; the position reached
			// is not returned.
			for(; lineBuffer[j] != ')' && lineBuffer[j] != '(' && lineBuffer[j] != '\r' && lineBuffer[j] != '\f'; j++) { }
			if(lineBuffer[j] == '\r' || lineBuffer[j] == '\f')
			{
				errorMessage = "  \')\' expected";
				setErrorMessage();
				drawing = true;
				return;
			}
			if(lineBuffer[j++] == '(')
			{
				i++;
			} else
			{
				i--;
				if(i == 0)
				{
					flag = false;
				}
			}
		}

	}

	private void parseArgument(Graphics graphics, int i, char c)
	{
		extremeEnabled = false;
		if(lineBuffer[i] == '(')
		{
			i++;
			skipBalancedParens(i);
			if(drawing)
			{
				return;
			}
			extremeEnabled = true;
		}
		int j = 0;
		for(; lineBuffer[i] != c; j++)
		{
			chFunction[j] = lineBuffer[i];
			i++;
		}

		i++;
		// A '=' right after the separator is skipped, so both c and c followed by '=' end the
		// first operand.
		if(lineBuffer[i] == '=')
		{
			i++;
		}
		chFunction[j] = '\n';
		parseBuffer = new String(chFunction);
		evaluateExpression(graphics);
		if(drawing)
		{
			return;
		}
		// The first operand's value becomes minVal, and the second, read from i, becomes maxVal.
		minVal = parseVal;
		chFunction = new char[bufferSize2];
		readSecondOperand(i);
		if(drawing)
		{
			return;
		}
		evaluateExpression(graphics);
		if(drawing)
		{
			return;
		}
		maxVal = parseVal;
	}
}
