-- Folder 1, level 7: 3 electron(s), target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {2, 400, 58}, score = {2, 22, 44, 88, 4, 3}, clouds = 3,
	{2, 3.58, 3.42, 2.93, 0.05}, {3, 4.38, 3.07, -0.18, 1.24}, {1, 3.58, 2.72}}
