/*
 * Holds one section's answers and caches its counts per status. The counts are only refreshed by
 * setAllcount, so the getters return stale values until it is called again after statuses change.
 */
package com.app.EdugorillaTest1.Modals.Answers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answers of one section. Question status: 1 solve later, 2 answered, 3 not visited, 4 visited but not
 * answered, 6 answered and marked for review.
 */
public class Section implements Serializable {

    private String section_id;
    /**
     * The list is in question order. getAnswers_list hands out this live list, which Shuffle
     * clears and refills.
     */
    private ArrayList<SingleQuestion> answers_list = new ArrayList<>();
    private int count_attempted;
    private int count_unanswered;
    private int count_not_attempted;
    private int count_solve_later_not_answered;
    private int count_solve_later_answered;
    private int count_total;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public List<SingleQuestion> getAnswers_list() {
        return answers_list;
    }

    /**
     * All five counters are reset before counting, so repeated calls never add up. A status
     * outside the five cases is counted in count_total only. Example: statuses [2,2,3,6] give
     * attempted 2, not_attempted 1, solve_later_answered 1 and total 4.
     */
    public void setAllcount() {
        count_attempted = 0;
        count_unanswered = 0;
        count_not_attempted = 0;
        count_solve_later_not_answered = 0;
        count_solve_later_answered = 0;
        for (SingleQuestion singleQuestion : answers_list) {
            switch (singleQuestion.getStatus()) {
                case 1:
                    count_solve_later_not_answered++;
                    break;
                case 2:
                    count_attempted++;
                    break;
                case 3:
                    count_not_attempted++;
                    break;
                case 4:
                    count_unanswered++;
                    break;
                case 6:
                    count_solve_later_answered++;
                    break;
            }
        }
        // The total is the list size, so it equals the sum of the five counts only when every
        // status is one of those cases.
        count_total = answers_list.size();
    }

    public int getCount_attempted() {
        return count_attempted;
    }

    public int getCount_unanswered() {
        return count_unanswered;
    }

    public int getCount_not_attempted() {
        return count_not_attempted;
    }

    public int getCount_solve_later_not_answered() {
        return count_solve_later_not_answered;
    }

    public int getCount_solve_later_answered() {
        return count_solve_later_answered;
    }

    public int getCount_total() {
        return count_total;
    }
}
