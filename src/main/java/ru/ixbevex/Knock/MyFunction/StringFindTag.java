/*
 * String scanning helpers with no shared state. FindTag2 extracts the text between two markers.
 * CounterWord counts non-overlapping occurrences of a word, and FindAllStroke uses that count to
 * bound how many delimiter-ended pieces it cuts from a text.
 */
package ru.ixbevex.Knock.MyFunction;

import java.util.ArrayList;

public class StringFindTag {
    private static final String LOG_TAG = "[StringFindTag]";

    public StringFindTag(){

    }

    /**
     * Returns the text between the first StartTxt and the first EndTxt after it. The result is ""
     * when any argument is empty or a marker is missing, and a null argument throws on equals.
     */
    public String FindTag2(String StartTxt, String EndTxt, String textFind){
        //region variable
        // 1. Строка результат
        String result="";
        // 2. Вспомогательная строка
        String afterStart="";
        // 3. позиция EndTxt в тексте или -1
        int endPos=-1;
        // 4. позиция StartTxt в тексте или -1
        int startPos=-1;
        // 5. non find int
        boolean nonFindInt=false;
        //endregion


        if(!textFind.equals("") && !StartTxt.equals("") && !EndTxt.equals("")){

            if (textFind.indexOf(StartTxt) >= 0) {

                startPos=textFind.indexOf(StartTxt);
                afterStart = textFind.substring(startPos + StartTxt.length()); // Вырезаем все до символа начала

            }
            if (afterStart.indexOf(EndTxt) >= 0) {
                // endPos is found in the cut text and then shifted back into textFind. For
                // "x<a>12</a>", startPos is 1 and the index is 2, so endPos is 2+1+3=6 and the
                // result is substring(4,6), which is "12".
                endPos = afterStart.indexOf(EndTxt)+startPos+StartTxt.length();
            }
            if (endPos == -1 || startPos == -1) {
                result="";
                nonFindInt=true;
            }
            if(!nonFindInt) {
                result = textFind.substring(startPos + StartTxt.length(), endPos);
            }
        }else{
            result="";
        }

        return result;
    }

    /**
     * Counts non-overlapping matches of wordt in one left-to-right pass, tracking how many of its
     * characters have matched so far.
     */
    public int CounterWord(String wordt, String textFind){
        //region variable
        // 1. количество найденных
        int cntResult=0;
        // 2. размер искомого слова
        int lenWord=wordt.length();
        // 3. первое вхождение найдено?
        boolean inMatch=false;
        // 4. наскольок просмотрено раз
        int matchedChars=0;
        //endregion
        if(!textFind.equals("")){
            if(textFind.length()>0){
                //region for
                for(int i=0;i<textFind.length();i++){
                    if(inMatch==true){
                        //Продолжаем искать слово в тексте дальше
                        if(textFind.charAt(i)==wordt.charAt(matchedChars)){
                            matchedChars++;
                            if(matchedChars==lenWord){
                                //Прибавить в счетчик
                                cntResult++;
                                // Resetting after a full match keeps counts non-overlapping: "aa"
                                // in "aaa" counts 1, because the third 'a' only starts a new
                                // attempt.
                                matchedChars=0;
                                inMatch=false;
                            }
                            // Этот символ уже засчитан, начинать с него слово заново нельзя
                            continue;
                        }else{
                            matchedChars=0;
                            inMatch=false;
                        }
                    }
                    // After a mismatch, the same character is tried again as a possible first
                    // letter of the word.
                    if(textFind.charAt(i)==wordt.charAt(matchedChars)){
                        inMatch=true;
                        matchedChars++;
                    }
                }
                //endregion
            }
        }
        return cntResult;
    }

    /**
     * Cuts text into pieces that each end with the delimiter and keep it. "a;;b;;c" with ";;"
     * gives "a;;" and "b;;", and the tail "c" is not added.
     */
    public ArrayList<String> FindAllStroke(String findText,String delimString){
        //region variable
        String textFind=findText;
        int cntword=CounterWord(delimString,textFind);
        int frst;
        int ln;
        ArrayList<String> listString=new ArrayList<>();
        //endregion

        for(ln=0;ln<=cntword;ln++){
            // The loop runs cntword+1 times; once no delimiter remains, the remaining passes add
            // nothing.
            if(textFind.indexOf(delimString)>=0){
                frst=textFind.indexOf(delimString);
                listString.add(textFind.substring(0, frst+delimString.length()));
                textFind=textFind.substring(frst+delimString.length());
            }
        }


        return listString;
    }
}
