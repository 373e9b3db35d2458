-- Folder 0, level 1: 1 electron(s), target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {2, 405, 415}, score = {2, 10, 20, 40, 5, 7}, clouds = 3,
	{1, 3.61, 1.59}}
