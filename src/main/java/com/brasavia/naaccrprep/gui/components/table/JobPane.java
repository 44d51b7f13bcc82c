/*
 * Declares what a pane of jobs must offer: adding, listing and updating jobs (by Job or by id and
 * status), removing selected ones, resetting, selection queries and enabling.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.engine.Job;

import java.util.List;

@SuppressWarnings("JavadocMethod")
public interface JobPane {

    boolean isEnabled();

    void addJob(Job job);

    List<Job> getJobs();

    void eventRemoveSelectedJobs();

    void resetJobs();

    void setEnabled(boolean enabled);

    void updateJob(Job job);

    void updateJob(int id, String status);

    boolean hasSelectedRows();

    Job getSelectedJob();

}
