/*
 * Turns numeric amount strings into Indian-English words (crore, lakhs, thousand, hundred, paise)
 * and into Indian-grouped or fixed-decimal number strings. The amount methods first expand
 * scientific notation the same way: they split at the first E or e, scale the mantissa by a power
 * of ten and reformat it with DecimalFormat. They then split at "." with splitMore and handle the
 * whole and fractional parts separately. The word forms pass each part to toWord, which walks the
 * digits and calls DigitInToWord for every number below 100. TimeInWord reuses AmountInWord and
 * relabels its output; the class has no fields, so every call is independent.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AmountInWordFunction {
/**
 * Returns the word, with a trailing space, for 1 to 20 and for the multiples of ten from 20 to 90;
 * any other value, zero included, yields an empty string. Callers therefore build 21 to 99 from a
 * tens word plus a units word.
 */
public static String DigitInToWord(int val)
  {
    String inWord="";
    switch (val) 
    {
      case  1  : inWord=  "ONE ";        break ;
      case  2  : inWord=  "TWO ";        break ;
      case  3  : inWord=  "THREE ";      break ;
      case  4  : inWord=  "FOUR ";       break ;
      case  5  : inWord=  "FIVE ";       break ;
      case  6  : inWord=  "SIX ";        break ;
      case  7  : inWord=  "SEVEN ";      break ;
      case  8  : inWord=  "EIGHT ";      break ;
      case  9  : inWord=  "NINE ";       break ;
      case  10 : inWord=  "TEN ";        break ;
      case  11 : inWord=  "ELEVEN ";     break ;
      case  12 : inWord=  "TWELVE ";     break ;
      case  13 : inWord=  "THIRTEEN ";   break ;
      case  14 : inWord=  "FOURTEEN ";   break ;
      case  15 : inWord=  "FIFTEEN ";    break ;
      case  16 : inWord=  "SIXTEEN ";    break ;
      case  17 : inWord=  "SEVENTEEN ";  break ;
      case  18 : inWord=  "EIGHTEEN ";   break ;
      case  19 : inWord=  "NINETEEN ";   break ;
      case  20 : inWord=  "TWENTY ";   break ;
      case  30 : inWord=  "THIRTY ";   break ;
      case  40 : inWord=  "FORTY ";   break ;
      case  50 : inWord=  "FIFTY ";   break ;
      case  60: inWord=  "SIXTY ";   break ;
      case  70 : inWord=  "SEVENTY ";   break ;
      case  80 : inWord=  "EIGHTY ";   break ;
      case  90 : inWord=  "NINETY ";   break ;

  }
  return inWord;

  }

  /**
   * Converts a digit string into words with Indian grouping, reading left to right while j counts
   * the position from the right. Positions 8, 6, 4 and 1 open a two-digit group. A group of 1 to
   * 20 is one word and the second digit is skipped. For 21 to 99 only the tens word is written
   * here, and conflg carries the group suffix on to the units digit. Example: "12345" gives TWELVE
   * THOUSAND THREE HUNDRED FORTY FIVE, with doubled spaces between the words.
   */
  public static String toWord(String NetAmountInWord)
  {
      String AinW="";
             boolean conflg=false;
         // place-value suffix for each digit position (Indian numbering), indexed by position from the right
         String AmtType[]= {"","",
                             " HUNDRED "," THOUSAND ",
                             " THOUSAND "," LAKHS ",
                             " LAKHS "," CRORE ",
                             " CRORE "};
         int currVal=0;
         try{
           int j=0;
           j=NetAmountInWord.length()-1;
           for(int i=0;i<=NetAmountInWord.length()-1;i++,j--){
              // Tens of crore, ten lakh, ten thousand and tens open the two-digit groups; each
              // such j has a digit to its right, so substring(i,i+2) stays inside the string.
              if(j==8 ||j==6 ||j==4 ||j==1)
              {
                currVal=Integer.parseInt(NetAmountInWord.substring(i,i+2));
                if(currVal!=0)
                {
                  if(currVal>=1 &&currVal<=9)
                  {
                   // Skipping the second digit moves j to the group's own position (7, 5, 3 or 0),
                   // so the append below takes the suffix CRORE, LAKHS, THOUSAND or nothing.
                   i++;j--;
                  }
                  else
                  if(currVal>=10 &&currVal<=20)
                  {
                   i++;j--;
                  }
                  else
                  if(currVal>=21 &&currVal<=99)
                  {
                    // Only the tens digit is spoken here, e.g. 45 becomes FORTY; continue leaves
                    // the units digit 5 to the single-digit branch on the next pass.
                    currVal=Integer.parseInt((""+currVal).substring(0,1));
                    AinW+=DigitInToWord(currVal*10);
                    conflg=true;
                    continue;
                  }
                  AinW+=DigitInToWord(currVal)+AmtType[j];
                }
              }
              else
              {
                currVal=Integer.parseInt(NetAmountInWord.substring(i,i+1));
                if(currVal!=0)
                {
                  conflg=false;
                  AinW+=DigitInToWord(currVal)+AmtType[j];
                }
                else
                {
                  // A zero units digit after a tens word still needs the group suffix: "30000"
                  // gives THIRTY THOUSAND, and without conflg the THOUSAND would be lost.
                  if(conflg)
                  {
                      conflg=false;
                      AinW+=AmtType[j];
                  }
                }
              }
           }
              return AinW;

         }catch(Exception exp){}
         return AinW;

  }

    /**
     * Builds the rupee phrase: the whole part in words, then AND PAISE and the fraction in words
     * when the fraction is nonzero, always ending in ONLY. Example: "1.5E3" expands to "1500.00",
     * whose zero fraction is skipped, giving ONE THOUSAND FIVE HUNDRED ONLY.
     */
    public static String AmountInWord(String NetAmountInWord)
    {
        String AinW="";

    // Scientific notation such as "1.5E3" is expanded into plain decimal digits, because toWord
    // can read only digit strings; the fraction is rounded to the two digits of the paise.
    DecimalFormat df2 = new DecimalFormat("############0.00");
    int couind=-1;
    // The assignments inside the conditions set couind to the index of the first E, else of the
    // first e, else -1; the empty blocks exist only for that search.
    if ((couind=NetAmountInWord.indexOf("E"))!=-1)
    {
    }
    else
    if ((couind=NetAmountInWord.indexOf("e"))!=-1)
    {
    }

    if (couind!=-1)
    {
        // Any fraction in the exponent text is dropped before parsing, so "2E3.7" scales by 1000.
        String tempexp = NetAmountInWord.substring(couind+1,NetAmountInWord.length());
                 if(tempexp.indexOf(".")!=-1)
                  tempexp = tempexp.substring(0,tempexp.indexOf("."));
        int divval = Integer.parseInt(tempexp);
        NetAmountInWord = NetAmountInWord.substring(0,couind);
        long newdivval = 1;
        // newdivval is 10 to the power of the absolute exponent; it divides for a negative
        // exponent and multiplies for a positive one.
        for (int i=0;i<Math.abs(divval);i++)
          newdivval = newdivval*10;
        if (divval<0)
  	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) / newdivval);
        else
  	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) * newdivval);
    }

    // Only exponent input has gone through the two-decimal format; other input is split exactly as
    // given.
    ArrayList al = splitMore(NetAmountInWord,".");
    for(int i=0;i<=al.size()-1;i++)
    {

    if(i==0)
       AinW+=toWord(al.get(i).toString());
    else
    if((i==1) && (Long.parseLong((al.get(i).toString()))!=0))
       {
          AinW+= " AND ";
          AinW+=" PAISE ";
				  // A one-digit fraction is tenths, so "5" is padded to "50" and read as FIFTY
				  // paise rather than FIVE.
				  if (al.get(i).toString().length()==1)
                   	   AinW+=toWord(al.get(i).toString()+"0");
				  else
                   	   AinW+=toWord(al.get(i).toString());

       }
    }

    AinW+=" ONLY ";
    return AinW;

  }

     /**
      * Like AmountInWord, but the fraction is cut to dec digits without rounding, and AND is left
      * out when the whole part gives no words. Example: "0.5" with dec 2 reads PAISE FIFTY ONLY.
      */
     public static String AmountInWordWithDec(String NetAmountInWord,int dec)
     {
        String AinW="";

        // Exponent input is expanded to six decimals before the cut below, so a dec above six
        // cannot add digits.
        DecimalFormat df2 = new DecimalFormat("############0.000000");
        int couind=-1;
        if ((couind=NetAmountInWord.indexOf("E"))!=-1)
        {
        }
        else
        if ((couind=NetAmountInWord.indexOf("e"))!=-1)
        {
        }

        if (couind!=-1)
        {
            String tempexp = NetAmountInWord.substring(couind+1,NetAmountInWord.length());
                     if(tempexp.indexOf(".")!=-1)
                      tempexp = tempexp.substring(0,tempexp.indexOf("."));
            int divval = Integer.parseInt(tempexp);
            NetAmountInWord = NetAmountInWord.substring(0,couind);
            long newdivval = 1;
            for (int i=0;i<Math.abs(divval);i++)
              newdivval = newdivval*10;
            if (divval<0)
      	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) / newdivval);
            else
      	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) * newdivval);
        }

       // With dec 0, "12.75" becomes "12.", which splitMore turns into the single part "12".
       if(NetAmountInWord.indexOf(".")!=-1)
       {
         String tmpcut = NetAmountInWord.substring(NetAmountInWord.indexOf(".")+1,NetAmountInWord.length());
         // The fraction is cut to dec digits only when it is longer than dec, so with dec=2,
         // "1.234" becomes "1.23" but "1.23" stays.
         if(tmpcut.length()>dec)
          NetAmountInWord = ""+NetAmountInWord.substring(0,NetAmountInWord.indexOf(".")+1+dec);
       }

        ArrayList al = splitMore(NetAmountInWord,".");
        for(int i=0;i<=al.size()-1;i++)
        {

        if(i==0)
           AinW+=toWord(al.get(i).toString());
        else
        if((i==1) && (Long.parseLong((al.get(i).toString()))!=0))
           {
              if(!AinW.equals(""))
                AinW+= " AND ";
              AinW+=" PAISE ";
              if (al.get(i).toString().length()==1)
                       AinW+=toWord(al.get(i).toString()+"0");
              else
                       AinW+=toWord(al.get(i).toString());

           }
        }

        AinW+=" ONLY ";
        return AinW;

      }

     /**
      * Variant with no closing ONLY that puts PAISE after the fraction words. The fraction is
      * neither padded nor cut, so "1.5" reads ONE AND FIVE PAISE. AND is added even when the whole
      * part gives no words.
      */
     public static String AmountInWordNotOnly(String NetAmountInWord)
     {
        String AinW="";

	DecimalFormat df2 = new DecimalFormat("############0.000000");
        int couind=-1;
        if ((couind=NetAmountInWord.indexOf("E"))!=-1)
        {
        }
        else
        if ((couind=NetAmountInWord.indexOf("e"))!=-1)
        {
        }

        if (couind!=-1)
        {
            String tempexp = NetAmountInWord.substring(couind+1,NetAmountInWord.length());
                     if(tempexp.indexOf(".")!=-1)
                      tempexp = tempexp.substring(0,tempexp.indexOf("."));
            int divval = Integer.parseInt(tempexp);
            NetAmountInWord = NetAmountInWord.substring(0,couind);
            long newdivval = 1;
            for (int i=0;i<Math.abs(divval);i++)
              newdivval = newdivval*10;
            if (divval<0)
      	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) / newdivval);
            else
      	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) * newdivval);
        }

        ArrayList al = splitMore(NetAmountInWord,".");
        for(int i=0;i<=al.size()-1;i++)
        {

        if(i==0)
        {
           AinW+=toWord(al.get(i).toString());
           AinW+=" ";
        }
        else
        if((i==1) && (Long.parseLong((al.get(i).toString()))!=0))
           {
              AinW+= " AND ";
              AinW+=toWord(al.get(i).toString());
              AinW+=" PAISE ";
           }

        }

        return AinW;

      }

     /**
      * Formats an amount with Indian grouping (the last three digits, then pairs) and exactly
      * decimal fraction digits. The value is first rounded to decimal places, since RoundOff keeps
      * Rpl-1 places. It is then turned back into text, which Double.toString may write in exponent
      * form, so the expansion follows. Example: ("1234567.891", 2) rounds to 1234567.89 and
      * returns "12,34,567.89".
      */
     public static String CommaSep(String NetAmountInWord,int decimal)
     {
        NetAmountInWord = ""+RoundOff(Double.parseDouble(NetAmountInWord),decimal+1);
	DecimalFormat df2 = new DecimalFormat("############0.000000");
        String AinW="";
        int couind=-1;
        if ((couind=NetAmountInWord.indexOf("E"))!=-1)
        {
        }
        else
        if ((couind=NetAmountInWord.indexOf("e"))!=-1)
        {
        }

        if (couind!=-1)
        {
            String tempexp = NetAmountInWord.substring(couind+1,NetAmountInWord.length());
                     if(tempexp.indexOf(".")!=-1)
                      tempexp = tempexp.substring(0,tempexp.indexOf("."));
            int divval = Integer.parseInt(tempexp);
            int countdivval=Math.abs(divval);
            NetAmountInWord = NetAmountInWord.substring(0,couind);
            long newdivval = 1;
            for (int i=0;i<countdivval;i++)
              newdivval = newdivval*10;
            if (divval<0)
      	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) / newdivval);
            else
      	   NetAmountInWord = "" + df2.format(Double.parseDouble(NetAmountInWord) * newdivval);
        }

        String sign="";
        // The sign is removed after expansion, so the minus in an exponent such as "5E-3" is not
        // read as a negative amount; the sign is put back in front at the end.
        if(NetAmountInWord.indexOf("-")!=-1)
        {
          sign="-";
          NetAmountInWord=NetAmountInWord.substring(1,NetAmountInWord.length());
        }

        ArrayList al = splitMore(NetAmountInWord,".");
        for(int i=0;i<=al.size()-1;i++)
        {
           if(i==0)
           {
             String tmpAinW=al.get(i).toString();
             boolean okflg=true;
              int cou=0;
             while(okflg)
             {
                // Groups are cut from the right, three digits first and then two at a time, and
                // the remainder goes in front. Example: "1234567" becomes ",567", then ",34,567",
                // then "12,34,567".
                if(tmpAinW.length()>3 && cou==0)
                {

                   AinW="," + tmpAinW.substring(tmpAinW.length()-3,tmpAinW.length())+AinW;
                   tmpAinW=tmpAinW.substring(0,tmpAinW.length()-3);
                   cou++;
                   continue;

                }
                else
                if(tmpAinW.length()>2 && cou!=0)
                {

                   AinW="," + tmpAinW.substring(tmpAinW.length()-2,tmpAinW.length())+AinW;
                   tmpAinW=tmpAinW.substring(0,tmpAinW.length()-2);
                   cou++;
                   continue;

                }
                else
                if(tmpAinW.length()<=2 && cou!=0 || tmpAinW.length()<=3 && cou==0)
                {
                   AinW=tmpAinW+AinW;
                   tmpAinW="";
                   cou++;
                   okflg=false;
                }

             }
           }
           else
           if(i==1)
           {

              if(decimal!=0)
                AinW+=".";
             String tmpAinW=al.get(i).toString();
             boolean okflg=true;
              int cou=0;
              // The fraction is padded with zeros or cut to exactly decimal digits, so with
              // decimal 2, "5" becomes "50" and "891" becomes "89".
              if(tmpAinW.length()<decimal)
              {
                for(int j=tmpAinW.length();j<decimal;j++)
                  tmpAinW+="0";
              }
             else
             if(tmpAinW.length()>decimal)
             {
               tmpAinW=tmpAinW.substring(0,decimal);
             }
             // Fraction digits are grouped from the left in the same three-then-two pattern, so
             // "123456" becomes "123,45,6"; two or three digits get no comma.
             while(okflg)
             {
                if(tmpAinW.length()>3 && cou==0)
                {
                   AinW+=tmpAinW.substring(0,3)+",";
                   tmpAinW=tmpAinW.substring(3,tmpAinW.length());
                   cou++;
                   continue;

                }
                else
                if(tmpAinW.length()>2 && cou!=0)
                {
                   AinW+=tmpAinW.substring(0,2)+",";
                   tmpAinW=tmpAinW.substring(2,tmpAinW.length());
                   cou++;
                   continue;

                }
                else
                if(tmpAinW.length()<=2 && cou!=0 || tmpAinW.length()<=3 && cou==0)
                {
                   AinW+=tmpAinW;
                   tmpAinW="";
                   cou++;
                   okflg=false;
                }

             }
           }
        }

        // A value that splits into only one part gets ".00" whatever decimal is.
        if(al.size()==1)
         AinW+=".00";

        return sign + AinW;

      }

     /**
      * Formats an amount to a number of decimals chosen by the decimal string. "-1" means up to
      * four places with trailing zeros removed. A string with a dot takes the digits after the dot
      * as the number of places, capped at four. Anything else gives a whole number. DecimalFormat
      * rounds half-even by default.
      */
     public static String SetDec(String NetAmountInWord,String decimal)
     {
	DecimalFormat df = new DecimalFormat("############0.000000");
        DecimalFormat df0 = new DecimalFormat("############0");
        DecimalFormat df1 = new DecimalFormat("############0.0");
	DecimalFormat df2 = new DecimalFormat("############0.00");
        DecimalFormat df3 = new DecimalFormat("############0.000");
        DecimalFormat df4 = new DecimalFormat("############0.0000");
        String AinW="";
        int couind=-1;
        if ((couind=NetAmountInWord.indexOf("E"))!=-1)
        {
        }
        else
        if ((couind=NetAmountInWord.indexOf("e"))!=-1)
        {
        }

        if (couind!=-1)
        {
            String tempexp = NetAmountInWord.substring(couind+1,NetAmountInWord.length());
                     if(tempexp.indexOf(".")!=-1)
                      tempexp = tempexp.substring(0,tempexp.indexOf("."));
            int divval = Integer.parseInt(tempexp);
            NetAmountInWord = NetAmountInWord.substring(0,couind);
            long newdivval = 1;
            for (int i=0;i<Math.abs(divval);i++)
              newdivval = newdivval*10;
            if (divval<0)
      	   NetAmountInWord = "" + df.format(Double.parseDouble(NetAmountInWord) / newdivval);
            else
      	   NetAmountInWord = "" + df.format(Double.parseDouble(NetAmountInWord) * newdivval);
        }
        String sign="";
        if(NetAmountInWord.indexOf("-")!=-1)
        {
          sign="-";
          NetAmountInWord=NetAmountInWord.substring(1,NetAmountInWord.length());
        }

        if(decimal.equals("-1"))
        {
          // Example: 2.5 formats as "2.5000" and loses its trailing zeros to give "2.5"; 3 becomes
          // "3.0000", then "3.", and the dot check below leaves "3".
          AinW=""+ df4.format(Double.parseDouble(NetAmountInWord));
          String lstChar=""+AinW.charAt(AinW.length()-1);
          while(lstChar.equals("0"))
          {
            AinW=AinW.substring(0,AinW.length()-1);
            lstChar=""+AinW.charAt(AinW.length()-1);
          }

          lstChar=""+AinW.charAt(AinW.length()-1);
          if(lstChar.equals("."))
            AinW=AinW.substring(0,AinW.length()-1);
        }
        else if(decimal.indexOf(".")!=-1)
          {
            // The digits after the dot are read as a count, not a pattern: "0.3" gives three
            // places, while "0.00" parses as 0 and gives none.
            int tmpdec=Integer.parseInt(decimal.substring(decimal.indexOf(".")+1,decimal.length()));
            if(tmpdec>=4)
                AinW=""+ df4.format(Double.parseDouble(NetAmountInWord));
            else
            if(tmpdec==3)
                AinW=""+ df3.format(Double.parseDouble(NetAmountInWord));
            else
            if(tmpdec==2)
                AinW=""+ df2.format(Double.parseDouble(NetAmountInWord));
            else
            if(tmpdec==1)
                AinW=""+ df1.format(Double.parseDouble(NetAmountInWord));
            else
                AinW=""+ df0.format(Double.parseDouble(NetAmountInWord));
          }
         else
         {
          AinW=""+ df0.format(Double.parseDouble(NetAmountInWord));
         }
          return sign + AinW;

      }

      /**
       * Splits at every occurrence of a separator of any length. Empty pieces before a separator
       * are kept, but a trailing empty piece is dropped, and empty input gives an empty list.
       * Examples: "12.50" gives [12, 50], "12." gives [12] and ".5" gives ["", 5].
       */
      public static ArrayList splitMore (String str,String saperator) {

      String tempStr ="";
        int saperatorLen=saperator.length();
        int startIndex = 0;


      ArrayList al = new ArrayList();
      // The loop ends once indexOf finds no further separator in the shortened string.
      while (startIndex != -1) {
         try {
             startIndex = str.indexOf(saperator);

            if (startIndex != -1) {
             tempStr = str.substring(0,startIndex);
               al.add(tempStr);
               str = str.substring(startIndex + saperatorLen, str.length());
            } else {
              if(str.length()>0){
                   tempStr =str;
                   al.add(tempStr);
                }
            }
         } catch (Exception ex) {
         }
      }

         return al;
      }


    /**
     * Unlike splitMore, this keeps only the pieces that come before a separator, so the text after
     * the last one is never added. It also always advances one character past the match, so
     * "a,b,c" with "," gives [a, b].
     */
    public static ArrayList split (String str,String saperator) {

      String tempStr ="";
      int startIndex = 0;

      ArrayList al = new ArrayList();
      while (startIndex != -1) {
         try {
             startIndex = str.indexOf(saperator);

            if (startIndex != -1) {
             tempStr = str.substring(0,startIndex);
               al.add(tempStr);
               str = str.substring(startIndex + 1, str.length());
            }
         } catch (Exception ex) {
         }
      }

      return al;
    }

    /**
     * Reuses AmountInWord and relabels its output: the double-spaced "AND  PAISE", made from " AND
     * " and " PAISE ", becomes HOURS, and ONLY becomes MINUTES. Example: "2.30" reads TWO HOURS
     * THIRTY MINUTES, and without a nonzero fraction ONLY becomes HOURS.
     */
    public static String TimeInWord(String NetAmountInWord)
    {
        String inWord=AmountInWord(NetAmountInWord.trim());
        if(inWord.indexOf("AND  PAISE")!=-1)
        {
           inWord=inWord.replace("AND  PAISE","HOURS");
           inWord=inWord.replace("ONLY","MINUTES");
        } else
        inWord=inWord.replace("ONLY","HOURS");
        return inWord;
    }

     /**
      * Rounds to Rpl-1 decimal places, since Mul is 10 to the power Rpl-1. Example: Rpl 3 gives
      * Mul 100, so 1.236 becomes 123.6, rounds to 124, and 1.24 is returned. An Rpl of 1 or less
      * rounds to a whole number, and Math.round rounds halves up.
      */
     public static double RoundOff(double Rval,int Rpl)
     {
	double p;
	int Mul=1;
	for(int i=1;i<Rpl;i++)
	{
		Mul*=10;
	}
	p=Rval*Mul;
	p=Math.round(p);
	p=p/Mul;
         return p;

      }


}
